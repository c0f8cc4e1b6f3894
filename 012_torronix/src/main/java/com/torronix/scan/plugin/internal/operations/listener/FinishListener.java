package com.torronix.scan.plugin.internal.operations.listener;

/**
 * Called when an operation of the registered type finishes, with its result or its failure.
 */
public interface FinishListener<D, R> {
    void onFinish(OperationContext context, D details, R result, Throwable failure);
}
