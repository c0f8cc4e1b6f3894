package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.api.BuildOperations;
import com.torronix.scan.plugin.internal.operations.api.FinishedListener;
import com.torronix.scan.plugin.internal.operations.api.StartedListener;

import java.io.Serializable;

import org.gradle.configuration.internal.ExecuteListenerBuildOperationType;

final class ListenerBuildOperationEvents {
    /**
     * Start and finish events use the build operation's own start and finish times. The finish
     * event is emitted even when the listener failed, because failure is not inspected.
     */
    static void registerListenerEvents(EventSink eventSink, BuildOperations operations, UserCodeContext userCodeContext) {

        operations.forType(ExecuteListenerBuildOperationType.class)
            .onStarted((StartedListener<ExecuteListenerBuildOperationType.Details> & Serializable) (execution, details) -> {
                eventSink.emit(
                    execution.startTime(),
                    userCodeContext.listenerStarted(execution, details.getApplicationId(), details.getRegistrationPoint()));
            })
            .onFinished((FinishedListener<ExecuteListenerBuildOperationType.Details, ExecuteListenerBuildOperationType.Result> & Serializable) (execution, details, result, failure) -> {
                eventSink.emit(
                    execution.finishTime(),
                    userCodeContext.listenerFinished(execution));
            });
    }

    private ListenerBuildOperationEvents() {}
}
