/*
 * Publishes a task start as a TaskStarted_1_3 record with the numeric task id, path, task class
 * name and thread number captured by TaskExecutionListener.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.eventmodel.TaskStarted_1_3;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.task.time.EventTime;

import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

/**
 * Captures start data when the callback fires. `details` is only read when `execute` runs.
 */
class TaskStartedEvent implements EventAction {

    private EventTime operationId;
    private Long taskId;
    private ExecuteTaskBuildOperationType.Details details;
    private long threadId;

    TaskStartedEvent(EventTime operationId, Long taskId, ExecuteTaskBuildOperationType.Details details, long threadId) {
        this.operationId = operationId;
        this.taskId = taskId;
        this.details = details;
        this.threadId = threadId;
    }

    @Override
    public void execute(EventHandler handler) {
        // Path and class name are read from details at send time, not at construction, so details
        // must still answer correctly then.
        handler.send(operationId, new TaskStarted_1_3(taskId, details.getTaskPath(), details.getTaskClass().getName(), threadId));
    }
}
