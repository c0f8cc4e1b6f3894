/*
 * Extends the 1_0 task-end record with a list of failed dependency ids and a next task id. taskId
 * and threadId are primitives and always present. exceptionId and nextTaskId are boxed Longs that
 * may be null, and failedDependencies is kept by reference.
 */
package com.torronix.scan.eventmodel.sbt.task;

import com.torronix.scan.model.Reportable;

import java.util.List;

public final class SbtTaskFinished_1_1 implements Reportable {

    public final long taskId;
    public final long threadId;
    public final SbtTaskOutcome_1 outcome;
    public final Long exceptionId;
    public final List<Long> failedDependencies;
    public final Long nextTaskId;

    public SbtTaskFinished_1_1(long taskId, long threadId, SbtTaskOutcome_1 outcome, Long exceptionId, List<Long> failedDependencies, Long nextTaskId) {
        this.taskId = taskId;
        this.threadId = threadId;
        this.outcome = outcome;
        this.exceptionId = exceptionId;
        this.failedDependencies = failedDependencies;
        this.nextTaskId = nextTaskId;
    }
}
