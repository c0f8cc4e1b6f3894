package com.torronix.scan.plugin.internal.capture;

import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;

/**
 * Turns the build operations Gradle reports into scan events: for now, each executed task with
 * its outcome.
 */
public final class BuildOperationCapture {

    public static void attach(EventSink sink, BuildOperationRegistry operations) {
        operations.forType(ExecuteTaskBuildOperationType.class)
            .onFinish((context, task, result, failure) -> sink.emit(context.endTime(), new TaskFinished_1_0(
                task.getTaskId(),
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
