package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * An unscoped view of a operation, to be passed to a started action.
 */
public interface OperationNode extends OperationView {

    /**
     * The start time is computed on the first call and then cached by the record.
     */
    Timestamp getStartTime();

}
