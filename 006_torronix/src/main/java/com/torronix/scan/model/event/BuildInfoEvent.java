package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildInfoEvent implements Reportable {

    public final long id;
    public final String buildPath;

    public BuildInfoEvent(long id, String buildPath) {
        this.id = id;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "BuildInfoEvent{" + "id=" + id + ", buildPath=" + buildPath + "}";
    }
}
