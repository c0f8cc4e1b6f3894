package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Hands the build operations of {@link BuildOperationNotifier} to the listeners of their details
 * type.
 */
public interface OperationDispatcher {

    void started(BuildOperationNotifier.OperationContext operation, Object details);

    void progress(BuildOperationNotifier.OperationContext operation, Object details, Timestamp timestamp, Object progressDetails);

    void finished(BuildOperationNotifier.OperationContext operation, Object details, Object result, Throwable failure);
}
