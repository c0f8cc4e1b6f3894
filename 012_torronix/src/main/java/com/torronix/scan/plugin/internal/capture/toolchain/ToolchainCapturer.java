package com.torronix.scan.plugin.internal.capture.toolchain;

import com.torronix.scan.plugin.internal.annotations.AnnotationProcessorCollector;
import com.torronix.scan.plugin.internal.annotations.AnnotationProcessorReporter;
import com.torronix.scan.plugin.internal.annotations.JavaToolchainReporter;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The Java tooling of the build's tasks: the Java toolchains each task used (008 annotations),
 * and the annotation processors its compilations ran, kept in the collector the build sends at its
 * end.
 */
public final class ToolchainCapturer {

    public static void attach(BuildEventSink eventSink, BuildOperationRegistry operations, AnnotationProcessorCollector annotationProcessors) {
        JavaToolchainReporter.register(eventSink, operations);
        AnnotationProcessorReporter.register(operations, annotationProcessors);
    }

    private ToolchainCapturer() {
    }
}
