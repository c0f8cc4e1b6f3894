/*
 * Immutable holder of a task result: two long ids, failed and skipped flags, and an optional
 * failure id.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskResultEvent implements Reportable {

    public final long task;
    public final long id;
    public final boolean failed;
    public final boolean skipped;
    /**
     * Boxed Long, so null is a possible value, printed as failureId=null. The constructor does not
     * relate it to failed.
     */
    public final Long failureId;

    public TaskResultEvent(long task, long id, boolean failed, boolean skipped, Long failureId) {
        this.task = task;
        this.id = id;
        this.failed = failed;
        this.skipped = skipped;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "TaskResultEvent{" + "task=" + task + ", id=" + id + ", failed=" + failed + ", skipped=" + skipped + ", failureId=" + failureId + "}";
    }
}
