package com.torronix.scan.plugin.internal.capture.lifecycle;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.lifecycle.BuildIdentifiedReporter;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.outputevents.DeferringEventRegistry;
import com.torronix.scan.plugin.internal.projectevents.ProjectEvaluationWiring;
import com.torronix.scan.plugin.internal.service.settings.SettingsFinalization;

/**
 * The build's own events: the loading of its builds, settings and projects (008 lifecycle), the
 * configuration of its projects and the listeners notified around it (008 projectevents), and its
 * output lines, once the settings say they are captured.
 */
public final class LifecycleCapturer {

    public static void attach(BuildEventSink eventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore,
                              SettingsFinalization settingsFinalization, BuildAgentVersion gradleVersion) {
        BuildIdentifiedReporter.register(eventSink, operations);
        ProjectEvaluationWiring.register(eventSink, operations, exceptionDataStore);
        DeferringEventRegistry.register(eventSink, operations, exceptionDataStore, settingsFinalization, gradleVersion);
    }

    private LifecycleCapturer() {
    }
}
