/*
 * Subscribes to the relocated logging progress details of newer Gradle versions: progress starts
 * carrying headers, plain log events and styled text. Each handler checks the detail's level
 * against the lifecycle threshold. It then passes the event sink, context and timestamp to
 * OutputEventPublisher, with a builder that calls the shared OutputEventSerializer.
 */
package com.torronix.scan.plugin.internal.outputevents;

import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import org.gradle.api.logging.LogLevel;
import org.gradle.internal.operations.logging.LogEventBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.LogEventLevel;
import org.gradle.internal.operations.logging.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.StyledTextBuildOperationProgressDetails;

final class OutputEvents {

    static void register(
        EventSink eventSink, BuildOperationRegistry operations,
        ExceptionDataStore exceptionDataStore) {

        // Created once at registration and captured by all three handlers.
        OutputEventSerializer outputEventSerializer = new OutputEventSerializer(exceptionDataStore);

        operations.progress()
            .onDetails(ProgressStartBuildOperationProgressDetails.class,
                (ctx, operationDetails, timestamp, loggingDetails) -> {
                    // Progress starts below the threshold are dropped here, before any owner
                    // lookup or event construction.
                    if (isAtLeastLifecycle(loggingDetails.getLevel())) {
                        OutputEventPublisher.publishLog(eventSink, ctx, timestamp,
                            owner -> outputEventSerializer.headerEvent(loggingDetails, owner)
                        );
                    }
                })
            .onDetails(LogEventBuildOperationProgressDetails.class,
                (ctx, operationDetails, timestamp, loggingDetails) -> {
                    if (isAtLeastLifecycle(loggingDetails.getLevel())) {
                        OutputEventPublisher.publishLog(eventSink, ctx, timestamp,
                            owner -> outputEventSerializer.logEvent(loggingDetails, owner)
                        );
                    }
                })
            .onDetails(StyledTextBuildOperationProgressDetails.class,
                (ctx, operationDetails, timestamp, loggingDetails) -> {
                    // Styled text is never filtered by message content, only by this level check.
                    if (isAtLeastLifecycle(loggingDetails.getLevel())) {
                        OutputEventPublisher.publishStyledText(eventSink, ctx, timestamp,
                            owner -> outputEventSerializer.styledTextEvent(loggingDetails, owner)
                        );
                    }
                });

    }

    /**
     * Compares the LogEventLevel ordinal with the ordinal of Gradle's LogLevel.LIFECYCLE, so a
     * level passes when its position in LogEventLevel is at or after that index.
     */
    private static boolean isAtLeastLifecycle(LogEventLevel logLevel) {
        return logLevel.ordinal() >= LogLevel.LIFECYCLE.ordinal();
    }

    private OutputEvents() {
    }
}
