package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Id implements Reportable {

    public final long id;

    public Id(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Id{" + "id=" + id + "}";
    }
}
