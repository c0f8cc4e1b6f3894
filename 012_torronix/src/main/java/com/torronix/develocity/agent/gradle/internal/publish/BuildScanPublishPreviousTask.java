package com.torronix.develocity.agent.gradle.internal.publish;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;
import com.torronix.scan.plugin.internal.service.BuildState;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

/**
 * Publishes the scan that the previous build kept (it was not published, or this task asked
 * for it), through the build's previous-build publisher.
 */
public class BuildScanPublishPreviousTask extends DefaultTask {

    @TaskAction
    public void publishPrevious() {
        String name = getName().endsWith("Secondary") ? "develocityStateAccessSecondary" : "develocityStateAccess";
        StateAccess stateAccess = StateAccessRegistry.forGradle(getProject().getGradle()).find(name);
        BuildState build = stateAccess == null ? null : stateAccess.getBuild();
        if (build == null) {
            throw new GradleException("Build scans are not captured in this build.");
        }
        build.publishPrevious().run();
    }
}
