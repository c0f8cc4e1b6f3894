package com.torronix.scan.plugin.internal.service;

import com.torronix.scan.eventmodel.BuildStarted_1_0;
import com.torronix.scan.plugin.internal.capture.BuildOperationCapture;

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

    PluginService(BuildState state, long buildStartedTime) {
        this.state = state;
        state.emit(buildStartedTime, new BuildStarted_1_0());
        this.capture = new BuildOperationCapture(state::emit);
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
