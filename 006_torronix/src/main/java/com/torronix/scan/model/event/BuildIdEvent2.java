package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildIdEvent2 implements Reportable {

    public final long id;

    public BuildIdEvent2(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BuildIdEvent2{" + "id=" + id + "}";
    }
}
