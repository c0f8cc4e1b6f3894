package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildId implements Reportable {

    public final long id;

    public BuildId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BuildId{" + "id=" + id + "}";
    }
}
