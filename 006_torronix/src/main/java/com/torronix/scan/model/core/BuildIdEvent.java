package com.torronix.scan.model.core;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildIdEvent implements Reportable {

    public final long id;

    public BuildIdEvent(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BuildIdEvent{" + "id=" + id + "}";
    }
}
