package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionConfiguration;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionExtension;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionMode;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionProfile;
import com.torronix.obfuscation.Keep;

import java.net.URI;
import java.time.Duration;

import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.Optional;

/**
 * The internal view adds connection, debug and discovery-cache settings, plus the raw system
 * property values, to the public extension. It is also the {@code develocity { predictiveTestSelection { } } }
 * block of a Test task: one object serves both forms.
 */
@Keep
public interface PredictiveTestSelectionExtensionInternal extends PredictiveTestSelectionExtension, PredictiveTestSelectionConfiguration {

    /**
     * Defaults to the server from the shared test acceleration state; see the
     * DefaultPredictiveTestSelectionExtension constructor.
     */
    @Internal
    Property<URI> getServer();

    @Internal
    Property<String> getAccessKey();

    @Internal
    Property<Boolean> getAllowUntrustedServer();

    /**
     * The timeout for executing a single request.
     */
    @Internal
    @Optional
    Property<Duration> getRequestTimeout();

    /**
     * Configure whether Predictive Test Selection is in the debug state
     */
    @Internal
    Property<Boolean> getDebug();

    /**
     * Honor flaky tests "Always" mode.
     * Enabled by default.
     */
    @Internal
    Property<Boolean> getAlwaysSelectFlakyTests();

    @Internal
    DirectoryProperty getDiscoveryResultsCacheDirectory();

    /**
     * The default comes lazily from DiscoveryResultsCacheDefaults.maxEntriesCount.
     */
    @Internal
    Property<Integer> getDiscoveryResultsCacheMaxEntriesCount();

    /**
     * Activate Predictive Test Selection
     */
    @Internal
    Property<Boolean> getEnabledFromSystemProperty();

    /**
     * Provide a mode for Predictive Test Selection to run in.
     *
     * @see PredictiveTestSelectionMode
     */
    @Internal
    Property<PredictiveTestSelectionMode> getModeFromSystemProperty();

    /**
     * Configure which Predictive Test Selection profile to use
     */
    @Internal
    Property<PredictiveTestSelectionProfile> getProfileFromSystemProperty();

    /**
     * Absent when the system property is unset, so it can be told apart from an explicit false.
     */
    @Internal
    Property<Boolean> getFallbackToRegularExecutionOnMissingJUnitPlatformFromSystemProperty();

}
