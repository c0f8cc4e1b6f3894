/*
 * Turns a finished task execution into a TaskFinished_1_4 record when execute runs. The outcome
 * comes from TaskExecutionEvents.taskOutcome, using the result and whether a failure was reported.
 * Caching counts as enabled exactly when the result has no caching-disabled message.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.eventmodel.TaskFinished_1_4;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.task.time.EventTime;

import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

/**
 * Captures finish data. The outcome and caching fields are derived only when `execute` runs.
 */
class TaskFinishedEvent implements EventAction {

    private ExecuteTaskBuildOperationType.Result result;
    private Throwable failure;
    private EventTime operationId;
    private Long taskId;
    private ExecuteTaskBuildOperationType.Details details;

    TaskFinishedEvent(ExecuteTaskBuildOperationType.Result result, Throwable failure, EventTime operationId, Long taskId, ExecuteTaskBuildOperationType.Details details) {
        this.result = result;
        this.failure = failure;
        this.operationId = operationId;
        this.taskId = taskId;
        this.details = details;
    }

    @Override
    public void execute(EventHandler handler) {
        TaskOutcome_1 taskOutcome = TaskExecutionEvents.taskOutcome(result, failure != null);
        // The skip message is sent only for the unknown-reason avoided outcome, and every other
        // outcome sends null.
        String skipMessage = taskOutcome == TaskOutcome_1.AVOIDED_FOR_UNKNOWN_REASON ? result.getSkipMessage() : null;

        // nullToEmpty turns null up-to-date messages into an empty value. result is dereferenced
        // without a check, relying on the listener creating this event only when a result exists.
        handler.send(operationId, new TaskFinished_1_4(taskId, details.getTaskPath(), taskOutcome, skipMessage, result.getCachingDisabledReasonMessage() == null,
            TaskExecutionEvents.cachingDisabledReason(result), result.getCachingDisabledReasonMessage(), result.getOriginBuildInvocationId(), result.isActionable(), BuildScanUtils.nullToEmpty(result.getUpToDateMessages())));
    }

}
