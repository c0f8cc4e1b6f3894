package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildPathInfoEvent implements Reportable {

    public final long id;
    public final String buildPath;

    public BuildPathInfoEvent(long id, String buildPath) {
        this.id = id;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "BuildPathInfoEvent{" + "id=" + id + ", buildPath=" + buildPath + "}";
    }
}
