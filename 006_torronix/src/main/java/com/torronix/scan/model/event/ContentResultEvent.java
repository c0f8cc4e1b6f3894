package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ContentResultEvent implements Reportable {

    public final long id;
    public final long readContentLength;
    public final Long failureId;

    public ContentResultEvent(long id, long readContentLength, Long failureId) {
        this.id = id;
        this.readContentLength = readContentLength;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "ContentResultEvent{" + "id=" + id + ", readContentLength=" + readContentLength + ", failureId=" + failureId + "}";
    }
}
