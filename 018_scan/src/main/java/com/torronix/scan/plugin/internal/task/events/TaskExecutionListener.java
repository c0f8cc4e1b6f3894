/*
 * Reports the start and completion of task execution operations as events. On start it assigns a
 * numeric id to the task's path-and-id key, tags the start with a per-thread number, and submits a
 * TaskStartedEvent. On completion it removes that id and submits a TaskFinishedEvent, so the
 * mapping lives only while the task runs.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.task.time.EventTime;

import org.gradle.internal.execution.ExecuteTaskBuildOperationType;

final class TaskExecutionListener extends OperationCallback<ExecuteTaskBuildOperationType.Details, ExecuteTaskBuildOperationType.Result> {

    private IdMapper<TaskKey, Long> taskIds;
    private ThreadIdAllocator threadIds;
    private EventWriter eventSink;

    TaskExecutionListener(IdMapper<TaskKey, Long> taskIds, ThreadIdAllocator threadIds, EventWriter eventSink) {
        this.taskIds = taskIds;
        this.threadIds = threadIds;
        this.eventSink = eventSink;
    }

    @Override
    public void onStarted(OperationNode node, ExecuteTaskBuildOperationType.Details details) {
        EventTime operationId = node.getStartTime();
        // assign creates the id that snapshot and finish handling later look up with the same key.
        Long rescaleId = taskIds.assign(TaskKey.of(details.getTaskPath(), details.getTaskId()));

        // Records the thread running the start callback as a compact sequential number.
        long threadId = threadIds.threadId(Thread.currentThread());
        eventSink.submit(new TaskStartedEvent(operationId, rescaleId, details, threadId));
    }

    @Override
    public void onCompleted(ScopedOperation operation, ExecuteTaskBuildOperationType.Details details, @Nullable ExecuteTaskBuildOperationType.Result result, @Nullable Throwable failure) {
        // Only executions that produced a result are reported as finished tasks.
        if (result != null) {
            EventTime operationId = operation.getFinishTime();

            // Removing here frees the key, and only executions with a result reach this, so
            // executions without one keep their mapping.
            Long taskId = taskIds.remove(TaskKey.of(details.getTaskPath(), details.getTaskId()));
            eventSink.submit(new TaskFinishedEvent(result, failure, operationId, taskId, details));
        }
    }

}
