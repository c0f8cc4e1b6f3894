/*
 * Turns the end of a task input snapshot operation into a TaskInputsSummaryEvent for the event
 * writer. When the snapshot finishes, it finds the enclosing task execution's details and maps its
 * path and id to the numeric task id already assigned. It then submits the event stamped with the
 * operation's finish time.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.task.time.EventTime;

import org.gradle.api.internal.tasks.SnapshotTaskInputsBuildOperationType;
import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

final class SnapshotInputsListener extends OperationCallback<SnapshotTaskInputsBuildOperationType.Details, SnapshotTaskInputsBuildOperationType.Result> {

    private IdMapper<TaskKey, Long> taskIds;
    private EventWriter eventSink;

    SnapshotInputsListener(IdMapper<TaskKey, Long> taskIds, EventWriter eventSink) {
        this.taskIds = taskIds;
        this.eventSink = eventSink;
    }

    @Override
    public void onFinished(ScopedOperation operation, SnapshotTaskInputsBuildOperationType.Result result) {
        EventTime operationId = operation.getFinishTime();
        ExecuteTaskBuildOperationType.Details details = operation.findParentDetails(ExecuteTaskBuildOperationType.Details.class);
        // Uses get, not assign, so it relies on an id already stored for this path-and-id key by
        // the task start handling.
        Long taskId = taskIds.get(TaskKey.of(details.getTaskPath(), details.getTaskId()));

        eventSink.submit(new TaskInputsSummaryEvent(operationId, taskId, result));
    }
}
