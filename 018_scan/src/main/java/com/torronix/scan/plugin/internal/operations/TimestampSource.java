package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.data.time.EventTime;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * A source of event Timestamps for the operations as they start and finish.
 */
interface TimestampSource {

    /**
     * Each implementation decides whether the notification's own timestamp is used.
     */
    EventTime startTimeOf(BuildOperationStartedNotification start);

    EventTime finishTimeOf(BuildOperationFinishedNotification finish);
}
