package com.torronix.scan.plugin.internal.operations.listener;

/**
 * Called when an operation of the registered type starts.
 */
public interface OperationStartCallback<D> {
    void onStart(OperationContext context, D details);
}
