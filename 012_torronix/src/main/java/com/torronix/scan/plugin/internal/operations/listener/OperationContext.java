package com.torronix.scan.plugin.internal.operations.listener;

import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.BuildOperationNotifier;

import java.util.ArrayList;
import java.util.List;

import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * One running build operation: its start notification, its start and finish times, the running
 * operation it was started in, and what listeners attach to it for its children and its finish.
 */
public final class OperationContext implements BuildOperationNotifier.OperationContext, OutputOperationContext {

    private final BuildOperationStartedNotification started;
    private final Timestamp startTime;
    private final OperationContext parent;
    private final List<Object> attachments = new ArrayList<>();
    private Timestamp endTime;

    OperationContext(BuildOperationStartedNotification started, Timestamp startTime, OperationContext parent) {
        this.started = started;
        this.startTime = startTime;
        this.parent = parent;
    }

    /**
     * The value is returned, for the caller to use it on.
     */
    public <T> T attach(T value) {
        attachments.add(value);
        return value;
    }

    /**
     * The value of the type attached last to this operation or, failing that, to the nearest
     * operation it runs in; null if none has one.
     */
    @Override
    public <T> T find(Class<T> type) {
        for (OperationContext context = this; context != null; context = context.parent) {
            for (int i = context.attachments.size() - 1; i >= 0; i--) {
                if (type.isInstance(context.attachments.get(i))) {
                    return type.cast(context.attachments.get(i));
                }
            }
        }
        return null;
    }

    /**
     * Whether an operation this one runs in, at any depth, has details of the type.
     */
    public boolean hasAncestor(Class<?> detailsType) {
        for (OperationContext context = parent; context != null; context = context.parent) {
            if (detailsType.isInstance(context.getDetails())) {
                return true;
            }
        }
        return false;
    }

    public <T> T require(Class<T> type) {
        T value = find(type);
        if (value == null) {
            throw new IllegalStateException("No " + type.getName() + " attached to " + getDetails() + " or the operations it runs in");
        }
        return value;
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

    /**
     * Gradle's id of the operation this one runs in.
     */
    public Object parentId() {
        return started.getNotificationOperationParentId();
    }

    /**
     * Whether this operation, or one it runs in, has details of the type.
     */
    public boolean hasDetails(Class<?> detailsType) {
        for (OperationContext context = this; context != null; context = context.parent) {
            if (detailsType.isInstance(context.getDetails())) {
                return true;
            }
        }
        return false;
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
