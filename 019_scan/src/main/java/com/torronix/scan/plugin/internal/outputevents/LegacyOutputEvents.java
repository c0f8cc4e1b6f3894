/*
 * Subscribes to three kinds of logging progress details from older Gradle versions: progress
 * starts, which carry headers, plain log events and styled text. Each handler drops details below
 * the lifecycle level. It then lets OutputEventPublisher look up the owner in the context and
 * build the event through one shared LegacyOutputEventSerializer.
 */
package com.torronix.scan.plugin.internal.outputevents;

import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import org.gradle.api.logging.LogLevel;
import org.gradle.internal.logging.events.operations.LogEventBuildOperationProgressDetails;
import org.gradle.internal.logging.events.operations.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.logging.events.operations.StyledTextBuildOperationProgressDetails;

final class LegacyOutputEvents {

    static void register(
        EventSink eventSink, BuildOperationRegistry operations,
        ExceptionDataStore exceptionDataStore) {

        // One serializer, and with it one OutputEventFactory, serves all three handlers registered
        // below.
        LegacyOutputEventSerializer outputEventSerializer = new LegacyOutputEventSerializer(exceptionDataStore);

        operations.progress()
            .onDetails(ProgressStartBuildOperationProgressDetails.class,
                (ctx, operationDetails, timestamp, loggingDetails) -> {
                    // Header events are built only for progress starts at lifecycle level or
                    // higher; the serializer may still drop them.
                    if (isAtLeastLifecycle(loggingDetails.getLogLevel())) {
                        OutputEventPublisher.publishLog(eventSink, ctx, timestamp,
                            owner -> outputEventSerializer.headerEvent(loggingDetails, owner)
                        );
                    }
                })
            .onDetails(LogEventBuildOperationProgressDetails.class,
                (ctx, operationDetails, timestamp, loggingDetails) -> {
                    if (isAtLeastLifecycle(loggingDetails.getLogLevel())) {
                        OutputEventPublisher.publishLog(eventSink, ctx, timestamp,
                            owner -> outputEventSerializer.logEvent(loggingDetails, owner)
                        );
                    }
                })
            .onDetails(StyledTextBuildOperationProgressDetails.class,
                (ctx, operationDetails, timestamp, loggingDetails) -> {
                    // Styled text goes through publishStyledText, and the factory applies no
                    // content filter to it, so this level check is its only filter.
                    if (isAtLeastLifecycle(loggingDetails.getLogLevel())) {
                        OutputEventPublisher.publishStyledText(eventSink, ctx, timestamp,
                            owner -> outputEventSerializer.styledTextEvent(loggingDetails, owner)
                        );
                    }
                });

    }

    /**
     * Uses Gradle's LogLevel order DEBUG, INFO, LIFECYCLE, WARN, QUIET, ERROR, so DEBUG and INFO
     * are rejected and LIFECYCLE, WARN, QUIET and ERROR pass.
     */
    private static boolean isAtLeastLifecycle(LogLevel logLevel) {
        return logLevel.ordinal() >= LogLevel.LIFECYCLE.ordinal();
    }

    private LegacyOutputEvents() {
    }
}
