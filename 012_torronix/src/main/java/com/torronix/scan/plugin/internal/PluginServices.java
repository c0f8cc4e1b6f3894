/*
 * Answers every StateAccess query with fixed results: not auto-applied, no integration, and no
 * build state. Configuration, headers and a build cache state are real objects, so calls made
 * through them still work. The remaining constructor arguments are only stored in package-private
 * fields.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.deprecation.DeprecationReporter;
import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.agent.config.ConfigurationInputs;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.plugin.internal.logging.ScanLogger;
import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.scan.plugin.internal.service.tracking.ConfigurationInputTrackerAdapter;

import java.io.File;

/**
 * The state access of an application that captures nothing (a nested build, or Gradle refused the
 * check-in): configuration is held so build scripts work, and there is no build state.
 */
final class PluginServices implements StateAccess {

    private final LazyConfiguration lazyConfiguration;
    /**
     * Each instance has its own headers object, which is handed out as the resolver. Headers set
     * through it therefore stay with this instance.
     */
    private final UserSpecifiedHeaders headers = new UserSpecifiedHeaders();
    /**
     * Field initializers run before the constructor body, so BuildCacheState receives this while
     * the final fields below are still null.
     */
    private final BuildCacheState buildCache = new BuildCacheState(this);
    /**
     * No method of this class reads these fields. Other classes in the package can read them.
     */
    final DeprecationReporter deprecationReporter;
    final ConfigurationInputTrackerAdapter configurationInputTracker;
    final ScanLogger logger;
    final ConfigurationInputs configurationInputs;
    final String buildInvocationId;
    final File gradleHome;

    PluginServices(
        LazyConfiguration lazyConfiguration,
        DeprecationReporter deprecationReporter,
        ConfigurationInputTrackerAdapter configurationInputTracker,
        ScanLogger logger,
        ConfigurationInputs configurationInputs,
        String buildInvocationId,
        File gradleHome
    ) {
        this.lazyConfiguration = lazyConfiguration;
        this.deprecationReporter = deprecationReporter;
        this.configurationInputTracker = configurationInputTracker;
        this.logger = logger;
        this.configurationInputs = configurationInputs;
        this.buildInvocationId = buildInvocationId;
        this.gradleHome = gradleHome;
    }

    @Override
    public boolean isAutoApplied() {
        return false;
    }

    @Override
    public LazyConfiguration getLazyConfiguration() {
        return lazyConfiguration;
    }

    @Override
    public UserSpecifiedHeadersResolver getUserSpecifiedHeadersResolver() {
        return headers;
    }

    @Override
    public Integration getIntegration() {
        return BuildState.NO_INTEGRATION;
    }

    @Override
    public BuildCacheState getBuildCache() {
        return buildCache;
    }

    @Override
    public BuildState getBuild() {
        // The build state is always null here, so any caller of getBuild must handle null with
        // this implementation.
        return null;
    }
}
