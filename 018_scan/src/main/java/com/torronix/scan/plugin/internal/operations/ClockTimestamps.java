package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.data.time.EventTime;
import com.torronix.scan.plugin.internal.event.time.Clock;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * A timestamp source that uses current Clock.
 * Note that it ignores start and finish timestamps from the build operations.
 */
final class ClockTimestamps implements TimestampSource {

    private final Clock clock;

    ClockTimestamps(Clock clock) {
        this.clock = clock;
    }

    @Override
    public final EventTime startTimeOf(BuildOperationStartedNotification start) {
        // OperationRecord asks lazily, so the issued time is when the time was first requested,
        // which can be after the event.
        return clock.issueNow();
    }

    @Override
    public final EventTime finishTimeOf(BuildOperationFinishedNotification finish) {
        return clock.issueNow();
    }
}
