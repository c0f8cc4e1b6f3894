package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LongIdEvent implements Reportable {

    public final long id;

    public LongIdEvent(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "LongIdEvent{" + "id=" + id + "}";
    }
}
