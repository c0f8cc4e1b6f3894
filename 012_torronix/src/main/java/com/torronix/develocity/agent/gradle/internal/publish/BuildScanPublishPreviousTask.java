package com.torronix.develocity.agent.gradle.internal.publish;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.service.BuildState;

import java.io.File;
import java.io.IOException;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

/**
 * Publishes the scan that the previous build kept (it was not published, or this task asked
 * for it).
 */
public class BuildScanPublishPreviousTask extends DefaultTask {

    @TaskAction
    public void publishPrevious() throws IOException {
        String name = getName().endsWith("Secondary") ? "develocityStateAccessSecondary" : "develocityStateAccess";
        StateAccess stateAccess = StateAccessRegistry.forGradle(getProject().getGradle()).find(name);
        BuildState build = stateAccess == null ? null : stateAccess.getBuild();
        if (build == null) {
            throw new GradleException("Build scans are not captured in this build.");
        }
        File previous = build.previousScan();
        if (!previous.isFile()) {
            throw new GradleException("There is no previous build data available to publish.");
        }
        ConnectionSpec server = build.connectionSpec();
        if (server == null) {
            throw new GradleException("The build scan was not published; see the messages above.");
        }
        EventStream events = build.events(previous);
        if (!build.publish(server, events)) {
            throw new GradleException("Publishing failed. Please consult the task output. You can retry by running 'buildScanPublishPrevious' again.");
        }
        events.close();
    }
}
