package com.torronix.scan.plugin.internal.service;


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

    PluginService(BuildState state, BuildOperationNotificationListener capture, PluginVersionTracker pluginVersions) {
        this.state = state;
        this.capture = capture;
        this.pluginVersions = pluginVersions;
    }

    @Override
    public BuildOperationNotificationListener getBuildOperationNotificationListener() {
        return capture;
    }

    @Override
    public GradleEnterprisePluginEndOfBuildListener getEndOfBuildListener() {
        return result -> {
            pluginVersions.reportVersionMismatch(state.logger::warn);
            state.buildFinished(result.getFailure());
        };
    }
}
