package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * A full view of an operation, to be passed to a completed action.
 */
public interface ScopedOperation extends OperationView {

    /**
     * This is only meaningful once the finish notification has been recorded.
     */
    Timestamp getFinishTime();

}
