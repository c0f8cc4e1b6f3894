package com.torronix.scan.plugin.internal.operations.listener;

import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.BuildOperationNotifier;

import java.util.ArrayList;
import java.util.List;

import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * One running build operation: its start notification, its start and finish times, and what the
 * capturers attached to it, which its child operations find too.
 */
public final class OperationContext implements BuildOperationNotifier.OperationContext, OutputOperationContext {

    private final BuildOperationStartedNotification started;
    private final Timestamp startTime;
    private final OperationContext parent;
    private final List<Object> attached = new ArrayList<>();
    private Timestamp endTime;

    OperationContext(BuildOperationStartedNotification started, Timestamp startTime, OperationContext parent) {
        this.started = started;
        this.startTime = startTime;
        this.parent = parent;
    }

    /**
     * Attaches the value to this operation, for its listeners and those of its children.
     */
    public <T> T attach(T value) {
        attached.add(value);
        return value;
    }

    /**
     * The value of the type attached to this operation, else to the nearest parent that has one;
     * null when none has.
     */
    @Override
    public <T> T findAttached(Class<T> type) {
        for (OperationContext operation = this; operation != null; operation = operation.parent) {
            for (Object value : operation.attached) {
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
            }
        }
        return null;
    }

    /**
     * The operation this one runs in, null for the build's first operation.
     */
    public OperationContext parent() {
        return parent;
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

    /**
     * Gradle's id of the operation.
     */
    public Object id() {
        return started.getNotificationOperationId();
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
