package com.torronix.scan.plugin.internal.operations.listener;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Called for each progress notification of a running operation of the registered type.
 */
public interface OperationProgressCallback<D, P> {
    void onProgress(OperationContext context, D details, Timestamp timestamp, P progressDetails);
}
