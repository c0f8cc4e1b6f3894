package com.torronix.scan.plugin.internal.capture.task;

import com.torronix.scan.plugin.internal.capture.operation.OperationIdRef;

/**
 * The task a task operation runs, as the operation's listeners and those of the operations run
 * within it find it: its id in the scan and its key.
 */
public final class TaskInfo implements OperationIdRef {

    public final long taskId;
    public final TaskKey taskKey;

    public TaskInfo(long taskId, TaskKey taskKey) {
        this.taskId = taskId;
        this.taskKey = taskKey;
    }

    @Override
    public long id() {
        return taskId;
    }
}
