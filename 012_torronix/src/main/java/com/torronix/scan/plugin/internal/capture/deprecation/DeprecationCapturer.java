package com.torronix.scan.plugin.internal.capture.deprecation;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import org.gradle.util.GradleVersion;

/**
 * The deprecations Gradle reports: each notice once and each use of it, with the stack trace
 * fragments of uses from user code, recorded in the given recorder, whose frames and fragments the
 * end of the build writes (Gradle's build operation finishes only after the scan is closed).
 */
public final class DeprecationCapturer {

    public static void attach(BuildEventSink eventSink, BuildOperationRegistry operations, StackTraceRecorder stackTraceRecorder) {
        DeprecationReporter.register(eventSink, operations, stackTraceRecorder, BuildAgentVersion.parse(GradleVersion.current().getVersion()));
    }

    private DeprecationCapturer() {
    }
}
