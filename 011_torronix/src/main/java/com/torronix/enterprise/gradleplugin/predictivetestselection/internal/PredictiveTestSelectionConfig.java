package com.torronix.enterprise.gradleplugin.predictivetestselection.internal;

import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionConfiguration;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionMode;
import com.torronix.enterprise.gradleplugin.testselection.PredictiveTestSelectionProfile;
import com.torronix.enterprise.gradleplugin.testselection.internal.PredictiveTestSelectionExtensionInternal;

import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;

/**
 * A Test task's Predictive Test Selection settings as the task runs them: the
 * {@code predictiveTestSelection { }} block, with the system properties (pts.enabled, pts.mode,
 * pts.profile and the older fallback property) over the build script's values where the block has
 * them (the extension's internal view).
 */
public class PredictiveTestSelectionConfig {

    private final PredictiveTestSelectionConfiguration configuration;

    /**
     * The providers of the block's values are its own properties, so the provider API is not kept.
     */
    public PredictiveTestSelectionConfig(ProviderApi providerApi, PredictiveTestSelectionConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Freezes the settings the decision to use custom execution rests on.
     */
    public void finalizeValues() {
        configuration.getEnabled().finalizeValue();
        configuration.getMode().finalizeValue();
        configuration.getFallbackToRegularExecutionOnMissingPrerequisites().finalizeValue();
        configuration.getMustRun().getIncludeClasses().finalizeValue();
        configuration.getMustRun().getIncludeAnnotationClasses().finalizeValue();
        internal().ifPresent(internal -> {
            internal.getEnabledFromSystemProperty().finalizeValue();
            internal.getModeFromSystemProperty().finalizeValue();
            internal.getFallbackToRegularExecutionOnMissingJUnitPlatformFromSystemProperty().finalizeValue();
        });
    }

    public boolean getEnabledResolved() {
        return fromSystemPropertyOr(PredictiveTestSelectionExtensionInternal::getEnabledFromSystemProperty, configuration.getEnabled()).getOrElse(false);
    }

    /**
     * The system property first, then this block's setting, then the older block's name for it.
     */
    public boolean getFallbackToRegularExecutionOnMissingPrerequisitesResolved() {
        Provider<Boolean> fallback = fromSystemPropertyOr(PredictiveTestSelectionExtensionInternal::getFallbackToRegularExecutionOnMissingJUnitPlatformFromSystemProperty,
            configuration.getFallbackToRegularExecutionOnMissingPrerequisites());
        return internal().map(internal -> fallback.orElse(internal.getFallbackToRegularExecutionOnMissingJUnitPlatform())).orElse(fallback).getOrElse(false);
    }

    public PredictiveTestSelectionMode getModeResolved() {
        return fromSystemPropertyOr(PredictiveTestSelectionExtensionInternal::getModeFromSystemProperty, configuration.getMode()).getOrElse(PredictiveTestSelectionMode.RELEVANT_TESTS);
    }

    public Optional<PredictiveTestSelectionProfile> getProfileResolved() {
        return internal().map(internal -> internal.getProfileFromSystemProperty().orElse(internal.getProfile()).getOrNull());
    }

    /**
     * Names of the test classes that always run; a name may hold {@code *} for any characters.
     */
    public Set<String> getMustRunClassesResolved() {
        return configuration.getMustRun().getIncludeClasses().getOrElse(Collections.emptySet());
    }

    /**
     * Names of the annotations whose test classes or methods always run.
     */
    public Set<String> getMustRunAnnotationClassesResolved() {
        return configuration.getMustRun().getIncludeAnnotationClasses().getOrElse(Collections.emptySet());
    }

    /**
     * The selection service's base URL: {@code predictive-test-selection/} on the block's server (by
     * default the develocity server), null when none is set.
     */
    public URI getServerResolved() {
        return internal().map(internal -> internal.getServer().getOrNull())
            .map(server -> URI.create(server.toString().replaceAll("/*$", "/")).resolve("predictive-test-selection/"))
            .orElse(null);
    }

    /**
     * The block's access key (by default the one found for the server's host), null when none.
     */
    public String getAccessKeyResolved() {
        return internal().map(internal -> internal.getAccessKey().getOrNull()).orElse(null);
    }

    public boolean getAllowUntrustedServerResolved() {
        return internal().map(internal -> internal.getAllowUntrustedServer().getOrElse(false)).orElse(false);
    }

    public Optional<Duration> getRequestTimeoutResolved() {
        return internal().map(internal -> internal.getRequestTimeout().getOrNull());
    }

    public boolean getDebugResolved() {
        return internal().map(internal -> internal.getDebug().getOrElse(false)).orElse(false);
    }

    public boolean getAlwaysSelectFlakyTestsResolved() {
        return internal().map(internal -> internal.getAlwaysSelectFlakyTests().getOrElse(true)).orElse(true);
    }

    private <T> Provider<T> fromSystemPropertyOr(java.util.function.Function<PredictiveTestSelectionExtensionInternal, Property<T>> systemProperty, Property<T> value) {
        return internal().map(internal -> systemProperty.apply(internal).orElse(value)).orElse(value);
    }

    private Optional<PredictiveTestSelectionExtensionInternal> internal() {
        return configuration instanceof PredictiveTestSelectionExtensionInternal
            ? Optional.of((PredictiveTestSelectionExtensionInternal) configuration)
            : Optional.empty();
    }
}
