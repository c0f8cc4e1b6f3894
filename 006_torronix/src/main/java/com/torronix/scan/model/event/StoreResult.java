package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StoreResult implements Reportable {

    public final long id;
    public final Boolean stored;
    public final ExceptionTree_1_0 failure;

    public StoreResult(long id, Boolean stored, ExceptionTree_1_0 failure) {
        this.id = id;
        this.stored = stored;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "StoreResult{" + "id=" + id + ", stored=" + stored + ", failure=" + failure + "}";
    }
}
