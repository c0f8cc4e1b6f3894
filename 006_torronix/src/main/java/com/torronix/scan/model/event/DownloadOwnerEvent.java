package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.types.DownloadType;
import com.torronix.scan.model.event.types.TaskRef;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DownloadOwnerEvent implements Reportable {

    public final long id;
    public final String location;
    public final DownloadType downloadType;
    public final TaskRef owner;

    public DownloadOwnerEvent(long id, String location, DownloadType downloadType, TaskRef owner) {
        this.id = id;
        this.location = location;
        this.downloadType = downloadType;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "DownloadOwnerEvent{" + "id=" + id + ", location=" + location + ", downloadType=" + downloadType + ", owner=" + owner + "}";
    }
}
