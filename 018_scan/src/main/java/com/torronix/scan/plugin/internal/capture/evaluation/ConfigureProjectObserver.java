/*
 * Build-operation callback that turns the start and completion of each configure-project operation
 * into started and finished events on the event writer. The timestamps come from the operation
 * node and scope rather than from the writer's clock. The actual recording happens later, when the
 * writer runs the submitted actions.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;

import org.gradle.configuration.project.ConfigureProjectBuildOperationType;

final class ConfigureProjectObserver extends OperationCallback {

    private EventWriter sink;

    ConfigureProjectObserver(EventWriter sink) {
        this.sink = sink;
    }

    @Override
    public void onStarted(OperationNode operation, Object details) {
        // This cast holds only because ConfigureProjectRegistrar registers this callback for
        // ConfigureProjectBuildOperationType.Details; registering it for any other type would fail
        // here with a ClassCastException.
        ConfigureProjectBuildOperationType.Details projectDetails = (ConfigureProjectBuildOperationType.Details) details;
        EventTime eventTime = operation.getStartTime();
        sink.submit(new ConfigureProjectStartedEvent(eventTime, projectDetails));
    }

    @Override
    public void onCompleted(ScopedOperation scope, Object details, @Nullable Object result, @Nullable Throwable error) {
        ConfigureProjectBuildOperationType.Details projectDetails = (ConfigureProjectBuildOperationType.Details) details;
        EventTime eventTime = scope.getFinishTime();
        // The operation result is ignored; only the project path and the error, if any, are
        // carried forward.
        sink.submit(new ConfigureProjectFinishedEvent(eventTime, projectDetails, error));
    }
}
