/*
 * Forwards Gradle log output, read through the relocated progress-detail classes in
 * org.gradle.internal.operations.logging, to the given sink. It mirrors the legacy wiring: three
 * progress listeners drop anything below LIFECYCLE. For the rest they give LogEvents a function
 * that builds the event from the details and an owner ref with one shared LogFormatter. Styled
 * text goes to emitStyled; progress starts and log events go to emit.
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
import org.gradle.internal.operations.logging.LogEventBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.LogEventLevel;
import org.gradle.internal.operations.logging.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.StyledTextBuildOperationProgressDetails;

final class LogEventWiring {

    static void register(BuildEventSink eventSink,
                         BuildOperationRegistry operations,
                         ExceptionDataStore exceptionDataStore) {

        // One formatter per register call, captured by every listener registered below.
        LogFormatter formatter = new LogFormatter(exceptionDataStore);

        operations.progress()
            .onProgress(ProgressStartBuildOperationProgressDetails.class, (ProgressListener<Object, ProgressStartBuildOperationProgressDetails> & Serializable) (ctx, op, parentHandle, details) -> {
                // These details report their level through getLevel() as a LogEventLevel, unlike
                // getLogLevel() in the legacy classes.
                if (isAtLeastLifecycle(details.getLevel())) {
                    LogEvents.emit(eventSink, ctx, parentHandle, (Function<OutputOwnerRef_1_0, OutputLogEvent_1_2> & Serializable) ownerRef ->
                        formatter.format(details, ownerRef));
                }
            })
            .onProgress(LogEventBuildOperationProgressDetails.class, (ProgressListener<Object, LogEventBuildOperationProgressDetails> & Serializable) (ctx, op, parentHandle, details) -> {
                // Same LIFECYCLE threshold as the other two listeners, so all three output kinds
                // are filtered alike.
                if (isAtLeastLifecycle(details.getLevel())) {
                    LogEvents.emit(eventSink, ctx, parentHandle, (Function<OutputOwnerRef_1_0, OutputLogEvent_1_2> & Serializable) ownerRef ->
                        formatter.format(details, ownerRef));
                }
            })
            .onProgress(StyledTextBuildOperationProgressDetails.class, (ProgressListener<Object, StyledTextBuildOperationProgressDetails> & Serializable) (ctx, op, parentHandle, details) -> {
                if (isAtLeastLifecycle(details.getLevel())) {
                    LogEvents.emitStyled(eventSink, ctx, parentHandle, (Function<OutputOwnerRef_1_0, OutputStyledTextEvent_1_1> & Serializable) ownerRef ->
                        formatter.format(details, ownerRef));
                }
            });
    }

    /**
     * Compares a LogEventLevel ordinal with the ordinal of LogLevel.LIFECYCLE, so the cut-off
     * holds only while both enums declare their levels in the same order.
     */
    private static boolean isAtLeastLifecycle(LogEventLevel logLevel) {
        return logLevel.ordinal() >= LogLevel.LIFECYCLE.ordinal();
    }

    private LogEventWiring() {}
}
