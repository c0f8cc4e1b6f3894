package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LoadFailureResult implements Reportable {

    public final long id;
    public final Boolean hit;
    public final Long archiveSize;
    public final Long failureId;

    public LoadFailureResult(long id, Boolean hit, Long archiveSize, Long failureId) {
        this.id = id;
        this.hit = hit;
        this.archiveSize = archiveSize;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "LoadFailureResult{" + "id=" + id + ", hit=" + hit + ", archiveSize=" + archiveSize + ", failureId=" + failureId + "}";
    }
}
