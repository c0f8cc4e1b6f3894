package com.torronix.scan.plugin.internal.capture.deprecation;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import org.gradle.launcher.exec.RunBuildBuildOperationType;
import org.gradle.util.GradleVersion;

/**
 * The deprecations Gradle reports: each notice once and each use of it, with the stack trace
 * fragments of uses from user code, whose frames and fragments are written when the build's
 * operation finishes. This capturer is given no file ref roots, so source files are referred to by
 * their absolute paths.
 */
public final class DeprecationCapturer {

    public static void attach(BuildEventSink eventSink, BuildOperationRegistry operations) {
        StackTraceRecorder stackTraceRecorder = new StackTraceRecorder(FileRefRoots.builder().build());
        DeprecationReporter.register(eventSink, operations, stackTraceRecorder, BuildAgentVersion.parse(GradleVersion.current().getVersion()));
        operations.forType(RunBuildBuildOperationType.class).onFinish((context, details, result, failure) -> {
            DeprecatedUsageTraceData_1_1 traceData = stackTraceRecorder.traceData();
            if (traceData != null) {
                eventSink.emit(context.endTime(), traceData);
            }
        });
    }

    private DeprecationCapturer() {
    }
}
