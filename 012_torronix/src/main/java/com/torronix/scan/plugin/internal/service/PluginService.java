package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.agent.deprecation.DeprecationReporter;
import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;

import org.gradle.internal.enterprise.GradleEnterprisePluginEndOfBuildListener;
import org.gradle.internal.enterprise.GradleEnterprisePluginService;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;

/**
 * What Gradle holds of the plugin for one build: it feeds the build's operations to the capture
 * and calls the end-of-build listener when the build is done.
 */
public final class PluginService implements GradleEnterprisePluginService {

    public final BuildState state;
    private final BuildOperationNotificationListener capture;
    private final PluginVersionTracker pluginVersions;
    private final DeprecationReporter deprecations;
    private final ArtifactCacheProjectRegistry artifactCacheProjectRegistry;

    PluginService(BuildState state, BuildOperationNotificationListener capture, PluginVersionTracker pluginVersions,
                  DeprecationReporter deprecations, ArtifactCacheProjectRegistry artifactCacheProjectRegistry) {
        this.state = state;
        this.capture = capture;
        this.pluginVersions = pluginVersions;
        this.deprecations = deprecations;
        this.artifactCacheProjectRegistry = artifactCacheProjectRegistry;
    }

    @Override
    public BuildOperationNotificationListener getBuildOperationNotificationListener() {
        return capture;
    }

    @Override
    public GradleEnterprisePluginEndOfBuildListener getEndOfBuildListener() {
        return result -> {
            pluginVersions.reportVersionMismatch(state.logger::warn);
            deprecations.report(state.logger::warn);
            state.buildFinished(result.getFailure());
            // Once the capture has finished, so that a build captured late is registered too.
            artifactCacheProjectRegistry.write();
        };
    }
}
