/*
 * Immutable holder of a task's finish state: two long ids, failed and skipped flags, and a failure
 * tree. It has the same shape as TaskResultEvent, except that the failure is an ExceptionTree_1_0
 * object rather than a Long id.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskFinishedEvent2 implements Reportable {

    public final long task;
    public final long id;
    public final boolean failed;
    public final boolean skipped;
    /**
     * No check ties this field to failed, so any combination is stored, null included.
     */
    public final ExceptionTree_1_0 failure;

    public TaskFinishedEvent2(long task, long id, boolean failed, boolean skipped, ExceptionTree_1_0 failure) {
        this.task = task;
        this.id = id;
        this.failed = failed;
        this.skipped = skipped;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "TaskFinishedEvent2{" + "task=" + task + ", id=" + id + ", failed=" + failed + ", skipped=" + skipped + ", failure=" + failure + "}";
    }
}
