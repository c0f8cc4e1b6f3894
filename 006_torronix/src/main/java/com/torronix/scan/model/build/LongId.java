package com.torronix.scan.model.build;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LongId implements Reportable {

    public final long id;

    public LongId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "LongId{" + "id=" + id + "}";
    }
}
