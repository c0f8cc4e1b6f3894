/*
 * Forwards the start and finish of each collection callback build operation to the user-code
 * context; nothing is emitted to a sink here.
 */
package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;

import org.gradle.api.internal.ExecuteDomainObjectCollectionCallbackBuildOperationType;

public final class DomainObjectCollectionCallbackEvents {

    public static void registerCollectionCallbackEvents(BuildOperationRegistry operations, UserCodeContext userCodeContext) {

        operations.forType(ExecuteDomainObjectCollectionCallbackBuildOperationType.class)
            .onStart((OperationStartCallback<ExecuteDomainObjectCollectionCallbackBuildOperationType.Details> & Serializable) (execution, details) -> {
                // The context receives the execution together with the application id from the
                // operation details.
                userCodeContext.callbackStarted(execution, details.getApplicationId());
            })
            .onFinish((FinishListener<ExecuteDomainObjectCollectionCallbackBuildOperationType.Details, ExecuteDomainObjectCollectionCallbackBuildOperationType.Result> & Serializable) (execution, details, result, failure) -> {
                // Failure is not inspected, so the context is told of the finish even when the
                // callback failed.
                userCodeContext.callbackFinished(execution);
            });
    }

    private DomainObjectCollectionCallbackEvents() {}
}
