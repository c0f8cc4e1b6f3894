package com.torronix.scan.model.events;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ArchiveEntryFailureEvent implements Reportable {

    public final long id;
    public final Long archiveEntryCount;
    public final ExceptionTree_1_0 failure;

    public ArchiveEntryFailureEvent(long id, Long archiveEntryCount, ExceptionTree_1_0 failure) {
        this.id = id;
        this.archiveEntryCount = archiveEntryCount;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "ArchiveEntryFailureEvent{" + "id=" + id + ", archiveEntryCount=" + archiveEntryCount + ", failure=" + failure + "}";
    }
}
