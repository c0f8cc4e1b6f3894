package com.torronix.scan.model.core;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildPathEvent implements Reportable {

    public final long id;
    public final String buildPath;

    public BuildPathEvent(long id, String buildPath) {
        this.id = id;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "BuildPathEvent{" + "id=" + id + ", buildPath=" + buildPath + "}";
    }
}
