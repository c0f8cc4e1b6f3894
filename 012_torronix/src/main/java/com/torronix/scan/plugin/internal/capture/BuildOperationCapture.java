package com.torronix.scan.plugin.internal.capture;

import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.plugin.internal.events.EventSink;

import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * Turns the build operations Gradle reports into scan events: for now, each executed task with
 * its outcome.
 */
public final class BuildOperationCapture implements BuildOperationNotificationListener {

    private final EventSink sink;

    public BuildOperationCapture(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void started(BuildOperationStartedNotification notification) {
    }

    @Override
    public void progress(BuildOperationProgressNotification notification) {
    }

    @Override
    public void finished(BuildOperationFinishedNotification notification) {
        Object details = notification.getNotificationOperationDetails();
        if (details instanceof ExecuteTaskBuildOperationType.Details) {
            ExecuteTaskBuildOperationType.Details task = (ExecuteTaskBuildOperationType.Details) details;
            Object result = notification.getNotificationOperationResult();
            sink.emit(notification.getNotificationOperationFinishedTimestamp(), new TaskFinished_1_0(
                task.getTaskId(),
                task.getTaskPath(),
                outcome(notification.getNotificationOperationFailure(), result instanceof ExecuteTaskBuildOperationType.Result ? (ExecuteTaskBuildOperationType.Result) result : null)
            ));
        }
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
}
