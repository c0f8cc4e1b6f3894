package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.types.DownloadType;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DownloadEvent implements Reportable {

    public final long id;
    public final String location;
    public final DownloadType downloadType;

    public DownloadEvent(long id, String location, DownloadType downloadType) {
        this.id = id;
        this.location = location;
        this.downloadType = downloadType;
    }

    @Override
    public String toString() {
        return "DownloadEvent{" + "id=" + id + ", location=" + location + ", downloadType=" + downloadType + "}";
    }
}
