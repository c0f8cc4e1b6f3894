/*
 * Turns the start and finish times recorded in Gradle's build-operation notifications into
 * EventTime values through ScanClock.issueFixed, rather than reading a clock when a notification
 * arrives. Recorded times therefore stay the same even for notifications delivered late, such as
 * stored operations received at registration.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.data.time.EventTime;
import com.torronix.scan.plugin.internal.event.time.ScanClock;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * A timestamp source that uses the start/finish timestamps from the build operations.
 */
final class TrustedTimestamps implements TimestampSource {

    private final ScanClock clock;

    public TrustedTimestamps(ScanClock clock) {
        this.clock = clock;
    }

    @Override
    public final EventTime startTimeOf(BuildOperationStartedNotification start) {
        return clock.issueFixed(start.getNotificationOperationStartedTimestamp());
    }

    @Override
    public final EventTime finishTimeOf(BuildOperationFinishedNotification finish) {
        return clock.issueFixed(finish.getNotificationOperationFinishedTimestamp());
    }
}
