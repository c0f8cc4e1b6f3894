package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildIdOnlyEvent implements Reportable {

    public final long id;

    public BuildIdOnlyEvent(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BuildIdOnlyEvent{" + "id=" + id + "}";
    }
}
