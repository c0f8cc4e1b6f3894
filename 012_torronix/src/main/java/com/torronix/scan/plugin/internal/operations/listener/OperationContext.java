package com.torronix.scan.plugin.internal.operations.listener;

import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.BuildOperationNotifier;

import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * One running build operation: its start notification and its start and finish times.
 */
public final class OperationContext implements BuildOperationNotifier.OperationContext {

    private final BuildOperationStartedNotification started;
    private final Timestamp startTime;
    private Timestamp endTime;

    OperationContext(BuildOperationStartedNotification started, Timestamp startTime) {
        this.started = started;
        this.startTime = startTime;
    }

    @Override
    public BuildOperationStartedNotification getStartedNotification() {
        return started;
    }

    @Override
    public Object getDetails() {
        return started.getNotificationOperationDetails();
    }

    @Override
    public void finish(Timestamp finishedTimestamp) {
        this.endTime = finishedTimestamp;
    }

    public Timestamp startTime() {
        return startTime;
    }

    /**
     * Null until the operation has finished.
     */
    public Timestamp endTime() {
        return endTime;
    }
}
