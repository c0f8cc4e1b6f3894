package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.eventmodel.Nullable;

/**
 * An action to be applied to an operation.
 */

public abstract class OperationCallback<D, R> {

    /**
     * Executes the callback when an operation starts.
     */
    public void onStarted(OperationNode operation, D opDetails) {
    }


    /**
     * Executes the callback when an operation completes.
     * <p>
     * By default this method is only called if the operation produced a result.
     */
    public void onFinished(ScopedOperation operation, R opResult) {
    }

    /**
     * Executes the callback when an operation completes.
     * <p>
     * This method will be called for all operations, including those which failed.
     * By default it calls {@link #onFinished} when there is a result.
     */
    public void onCompleted(ScopedOperation operation, D opDetails, @Nullable R opResult, @Nullable Throwable failure) {
        // A failed operation with no result never reaches onFinished. Override this method to see
        // failures or details.
        if (opResult != null) {
            onFinished(operation, opResult);
        }
    }
}
