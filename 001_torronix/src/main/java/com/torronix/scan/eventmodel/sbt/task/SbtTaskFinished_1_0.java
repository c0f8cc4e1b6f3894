/*
 * Records the end of a task with primitive task and thread ids and an outcome. It also holds a
 * boxed exceptionId, which unlike the ids can be null.
 */
package com.torronix.scan.eventmodel.sbt.task;

import com.torronix.scan.model.Reportable;

public final class SbtTaskFinished_1_0 implements Reportable {

    public final long taskId;
    public final long threadId;
    public final SbtTaskOutcome_1 outcome;
    public final Long exceptionId;

    public SbtTaskFinished_1_0(long taskId, long threadId, SbtTaskOutcome_1 outcome, Long exceptionId) {
        this.taskId = taskId;
        this.threadId = threadId;
        this.outcome = outcome;
        this.exceptionId = exceptionId;
    }
}
