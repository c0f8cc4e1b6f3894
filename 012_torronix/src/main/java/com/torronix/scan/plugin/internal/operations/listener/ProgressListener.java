package com.torronix.scan.plugin.internal.operations.listener;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Called for each progress notification whose progress details are of the registered type,
 * whatever operation it comes in.
 */
public interface ProgressListener<D, P> {
    void onProgress(OutputOperationContext context, D operationDetails, Timestamp timestamp, P progressDetails);
}
