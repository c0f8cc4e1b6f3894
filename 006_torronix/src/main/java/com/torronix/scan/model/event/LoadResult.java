package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LoadResult implements Reportable {

    public final long id;
    public final Boolean hit;
    public final Long archiveSize;
    public final ExceptionTree_1_0 failure;

    public LoadResult(long id, Boolean hit, Long archiveSize, ExceptionTree_1_0 failure) {
        this.id = id;
        this.hit = hit;
        this.archiveSize = archiveSize;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "LoadResult{" + "id=" + id + ", hit=" + hit + ", archiveSize=" + archiveSize + ", failure=" + failure + "}";
    }
}
