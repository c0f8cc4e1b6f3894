/*
 * Forwards Gradle log output, read through the older logging progress-detail classes, to the given
 * sink. register subscribes three progress listeners: progress start, log event and styled text.
 * Each drops levels below LIFECYCLE. Otherwise it passes LogEvents a function that builds the
 * event from the details and an owner ref, using one shared LegacyLogFormatter. Styled text goes
 * through emitStyled and the other two through emit.
 */
package com.torronix.scan.plugin.internal.logging;

import com.torronix.scan.eventmodel.gradle.OutputLogEvent_1_2;
import com.torronix.scan.eventmodel.gradle.OutputStyledTextEvent_1_1;
import com.torronix.scan.eventmodel.gradle.output.OutputOwnerRef_1_0;
import com.torronix.scan.plugin.internal.capture.exceptions.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.operations.listeners.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listeners.ProgressListener;

import java.io.Serializable;
import java.util.function.Function;

import org.gradle.api.logging.LogLevel;
import org.gradle.internal.logging.events.operations.LogEventBuildOperationProgressDetails;
import org.gradle.internal.logging.events.operations.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.logging.events.operations.StyledTextBuildOperationProgressDetails;

final class LegacyLogEventWiring {

    static void register(BuildEventSink eventSink,
                         BuildOperationRegistry operations,
                         ExceptionDataStore exceptionDataStore) {

        // Created once per register call and captured by all three listeners, so every event they
        // emit uses this one instance.
        LegacyLogFormatter legacyFormatter = new LegacyLogFormatter(exceptionDataStore);

        operations.progress()
            .onProgress(ProgressStartBuildOperationProgressDetails.class, (ProgressListener<Object, ProgressStartBuildOperationProgressDetails> & Serializable) (ctx, op, parentHandle, details) -> {
                if (isAtLeastLifecycle(details.getLogLevel())) {
                    // The event is not built here; emit receives a function that maps the owner
                    // ref it supplies to the formatted event.
                    LogEvents.emit(eventSink, ctx, parentHandle, (Function<OutputOwnerRef_1_0, OutputLogEvent_1_2> & Serializable) ownerRef ->
                        legacyFormatter.format(details, ownerRef));
                }
            })
            .onProgress(LogEventBuildOperationProgressDetails.class, (ProgressListener<Object, LogEventBuildOperationProgressDetails> & Serializable) (ctx, op, parentHandle, details) -> {
                if (isAtLeastLifecycle(details.getLogLevel())) {
                    LogEvents.emit(eventSink, ctx, parentHandle, (Function<OutputOwnerRef_1_0, OutputLogEvent_1_2> & Serializable) ownerRef ->
                        legacyFormatter.format(details, ownerRef));
                }
            })
            .onProgress(StyledTextBuildOperationProgressDetails.class, (ProgressListener<Object, StyledTextBuildOperationProgressDetails> & Serializable) (ctx, op, parentHandle, details) -> {
                if (isAtLeastLifecycle(details.getLogLevel())) {
                    LogEvents.emitStyled(eventSink, ctx, parentHandle, (Function<OutputOwnerRef_1_0, OutputStyledTextEvent_1_1> & Serializable) ownerRef ->
                        legacyFormatter.format(details, ownerRef));
                }
            });
    }

    /**
     * Compares enum positions, so with Gradle's order DEBUG, INFO, LIFECYCLE, WARN, QUIET, ERROR
     * an INFO message (ordinal 1 < 2) is dropped and a WARN message (3) is kept.
     */
    private static boolean isAtLeastLifecycle(LogLevel logLevel) {
        return logLevel.ordinal() >= LogLevel.LIFECYCLE.ordinal();
    }

    private LegacyLogEventWiring() {}
}
