package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ContentEvent implements Reportable {

    public final long id;
    public final String location;
    public final String contentType;
    public final long contentLength;

    public ContentEvent(long id, String location, String contentType, long contentLength) {
        this.id = id;
        this.location = location;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    @Override
    public String toString() {
        return "ContentEvent{" + "id=" + id + ", location=" + location + ", contentType=" + contentType + ", contentLength=" + contentLength + "}";
    }
}
