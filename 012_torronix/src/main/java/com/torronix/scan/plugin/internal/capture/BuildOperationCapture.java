package com.torronix.scan.plugin.internal.capture;

import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.plugin.internal.capture.task.TaskInfo;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.store.ValueStore;

import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;

/**
 * Turns the build operations Gradle reports into scan events: for now, each executed task with
 * its outcome.
 */
public final class BuildOperationCapture {

    /**
     * Each task gets its id from the store, and is attached to its operation for the listeners of
     * the operations run within it.
     */
    public static void attach(EventSink sink, BuildOperationRegistry operations, ValueStore<? super TaskNodeId> taskIds) {
        operations.forType(ExecuteTaskBuildOperationType.class)
            .onStart((context, task) -> {
                TaskKey key = TaskKey.of(task.getBuildPath(), task.getTaskPath(), task.getTaskId());
                TaskInfo info = context.attach(new TaskInfo(taskIds.getId(key), key));
                // The execution the operations run within the task (such as its build cache
                // operations) belong to.
                context.attach(new ExecutionRef(info.taskId, true));
            })
            .onFinish((context, task, result, failure) -> sink.emit(context.endTime(), new TaskFinished_1_0(
                context.require(TaskInfo.class).taskId,
                task.getTaskPath(),
                outcome(failure, result)
            )));
    }

    static TaskOutcome_1 outcome(Throwable failure, ExecuteTaskBuildOperationType.Result result) {
        if (failure != null) {
            return TaskOutcome_1.FAILED;
        }
        String skip = result == null ? null : result.getSkipMessage();
        if (skip == null) {
            return TaskOutcome_1.SUCCESS;
        }
        switch (skip) {
            case "UP-TO-DATE":
                return TaskOutcome_1.UP_TO_DATE;
            case "FROM-CACHE":
                return TaskOutcome_1.FROM_CACHE;
            case "NO-SOURCE":
                return TaskOutcome_1.NO_SOURCE;
            default:
                return TaskOutcome_1.SKIPPED;
        }
    }

    private BuildOperationCapture() {
    }
}
