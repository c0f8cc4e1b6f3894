package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class IdBuildPathEvent implements Reportable {

    public final long id;
    public final String buildPath;

    public IdBuildPathEvent(long id, String buildPath) {
        this.id = id;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "IdBuildPathEvent{" + "id=" + id + ", buildPath=" + buildPath + "}";
    }
}
