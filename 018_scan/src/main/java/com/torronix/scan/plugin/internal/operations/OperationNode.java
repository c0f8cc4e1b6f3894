package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.data.time.EventTime;

/**
 * An unscoped view of a operation, to be passed to a started action.
 */
public interface OperationNode extends OperationView {

    /**
     * The start time is computed on the first call and then cached by the record.
     */
    EventTime getStartTime();

}
