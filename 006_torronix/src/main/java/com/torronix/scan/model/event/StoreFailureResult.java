package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StoreFailureResult implements Reportable {

    public final long id;
    public final Boolean stored;
    public final Long failureId;

    public StoreFailureResult(long id, Boolean stored, Long failureId) {
        this.id = id;
        this.stored = stored;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "StoreFailureResult{" + "id=" + id + ", stored=" + stored + ", failureId=" + failureId + "}";
    }
}
