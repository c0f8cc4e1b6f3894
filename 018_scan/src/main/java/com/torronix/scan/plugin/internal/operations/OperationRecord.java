/*
 * Holds one operation's start notification, and its finish notification once the dispatcher sets
 * it, and serves as the view handed to listeners at both start and finish. Start and finish times
 * come from the dispatcher's timestamp source on first request and are kept, so repeated calls
 * return the same EventTime. Parent lookup reads the dispatcher's pending map, so it finds only
 * ancestors that have not yet finished.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.data.time.EventTime;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * An operation that has started, but not necessarily finished yet.
 * <p>
 * Start and finish times are looked up lazily and then cached.
 */
final class OperationRecord implements ScopedOperation, OperationNode {

    final BuildOperationStartedNotification started;

    BuildOperationFinishedNotification finished;

    private EventTime startTimestamp;
    private EventTime finishTimestamp;
    private OperationNotificationDispatcher dispatcher;

    OperationRecord(OperationNotificationDispatcher dispatcher, BuildOperationStartedNotification started) {
        this.dispatcher = dispatcher;
        this.started = started;
    }

    @Override
    public final Object getId() {
        return started.getNotificationOperationId();
    }

    @Override
    public final <D> D findParentDetails(Class<D> alternativeDetailsType) {
        Object parent = started.getNotificationOperationParentId();

        // Walks up one parent id at a time and returns the nearest matching ancestor. For A under
        // B under C, asking from A for C's details type checks B first and then C. It throws if an
        // ancestor is missing from pending or if the root is reached without a match.
        while (parent != null) {
            OperationRecord parentStart = dispatcher.pending.get(parent);
            if (parentStart == null) {
                throw new IllegalStateException("Did not find parent operation with id: " + parent);
            }

            Object details = parentStart.started.getNotificationOperationDetails();
            if (alternativeDetailsType.isInstance(details)) {
                return alternativeDetailsType.cast(details);
            }

            parent = parentStart.started.getNotificationOperationParentId();
        }

        throw new IllegalStateException("Did not find parent operation with details of type: " + alternativeDetailsType.getName());
    }

    @Override
    public final EventTime getStartTime() {
        if (startTimestamp == null) {
            startTimestamp = dispatcher.timestamps.startTimeOf(started);
        }
        return startTimestamp;
    }

    @Override
    public final EventTime getFinishTime() {
        // If called before the finish notification is attached, this passes null to the timestamp
        // source.
        if (finishTimestamp == null) {
            finishTimestamp = dispatcher.timestamps.finishTimeOf(finished);
        }
        return finishTimestamp;
    }
}
