/*
 * Marks a task starting on a thread. Both ids are primitive longs, so neither can be null.
 */
package com.torronix.scan.eventmodel.sbt.task;

import com.torronix.scan.model.Reportable;

public final class SbtTaskStarted_1_0 implements Reportable {

    public final long taskId;
    public final long threadId;

    public SbtTaskStarted_1_0(long taskId, long threadId) {
        this.taskId = taskId;
        this.threadId = threadId;
    }
}
