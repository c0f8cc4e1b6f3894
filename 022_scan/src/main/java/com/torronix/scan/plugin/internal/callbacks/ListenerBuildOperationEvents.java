package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;

import org.gradle.configuration.internal.ExecuteListenerBuildOperationType;

public final class ListenerBuildOperationEvents {
    /**
     * Start and finish events use the build operation's own start and finish times. The finish
     * event is emitted even when the listener failed, because failure is not inspected. A listener
     * whose registrant the context has not seen gives no events.
     */
    public static void registerListenerEvents(EventSink eventSink, BuildOperationRegistry operations, UserCodeContext userCodeContext) {

        operations.forType(ExecuteListenerBuildOperationType.class)
            .onStart((OperationStartCallback<ExecuteListenerBuildOperationType.Details> & Serializable) (execution, details) -> {
                eventSink.sendIfPresent(
                    execution.startTime(),
                    userCodeContext.listenerStarted(execution, details.getApplicationId(), details.getRegistrationPoint()));
            })
            .onFinish((FinishListener<ExecuteListenerBuildOperationType.Details, ExecuteListenerBuildOperationType.Result> & Serializable) (execution, details, result, failure) -> {
                eventSink.sendIfPresent(
                    execution.endTime(),
                    userCodeContext.listenerFinished(execution));
            });
    }

    private ListenerBuildOperationEvents() {}
}
