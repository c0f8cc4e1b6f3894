package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ArchiveEntryFailureIdEvent implements Reportable {

    public final long id;
    public final Long archiveEntryCount;
    public final Long failureId;

    public ArchiveEntryFailureIdEvent(long id, Long archiveEntryCount, Long failureId) {
        this.id = id;
        this.archiveEntryCount = archiveEntryCount;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "ArchiveEntryFailureIdEvent{" + "id=" + id + ", archiveEntryCount=" + archiveEntryCount + ", failureId=" + failureId + "}";
    }
}
