package com.torronix.scan.model.core;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectPathEvent implements Reportable {

    public final long id;
    public final String buildPath;

    public ProjectPathEvent(long id, String buildPath) {
        this.id = id;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "ProjectPathEvent{" + "id=" + id + ", buildPath=" + buildPath + "}";
    }
}
