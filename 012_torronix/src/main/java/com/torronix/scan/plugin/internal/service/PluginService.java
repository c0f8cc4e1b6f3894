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

    PluginService(BuildState state, BuildOperationNotificationListener capture) {
        this.state = state;
        this.capture = capture;
    }

    @Override
    public BuildOperationNotificationListener getBuildOperationNotificationListener() {
        return capture;
    }

    @Override
    public GradleEnterprisePluginEndOfBuildListener getEndOfBuildListener() {
        return result -> state.buildFinished(result.getFailure());
    }
}
