package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.plugin.internal.operations.api.BuildOperations;
import com.torronix.scan.plugin.internal.operations.api.FinishedListener;
import com.torronix.scan.plugin.internal.operations.api.StartedListener;

import java.io.Serializable;

import org.gradle.api.internal.ExecuteDomainObjectCollectionCallbackBuildOperationType;

public final class DomainObjectCollectionCallbackEvents {

    /**
     * Emits no events itself; it only keeps userCodeContext informed. callbackFinished is called
     * whether or not the operation failed, and result and failure are ignored.
     */
    public static void registerCollectionCallbackEvents(BuildOperations operations, UserCodeContext userCodeContext) {

        operations.forType(ExecuteDomainObjectCollectionCallbackBuildOperationType.class)
            .onStarted((StartedListener<ExecuteDomainObjectCollectionCallbackBuildOperationType.Details> & Serializable) (execution, details) -> {
                userCodeContext.callbackStarted(execution, details.getApplicationId());
            })
            .onFinished((FinishedListener<ExecuteDomainObjectCollectionCallbackBuildOperationType.Details, ExecuteDomainObjectCollectionCallbackBuildOperationType.Result> & Serializable) (execution, details, result, failure) -> {
                userCodeContext.callbackFinished(execution);
            });
    }

    private DomainObjectCollectionCallbackEvents() {}
}
