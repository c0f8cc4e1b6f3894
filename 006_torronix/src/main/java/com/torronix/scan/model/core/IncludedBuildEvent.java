package com.torronix.scan.model.core;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class IncludedBuildEvent implements Reportable {

    public final long id;
    public final String buildPath;
    public final String includedBy;

    public IncludedBuildEvent(long id, String buildPath, String includedBy) {
        this.id = id;
        this.buildPath = buildPath;
        this.includedBy = includedBy;
    }

    @Override
    public String toString() {
        return "IncludedBuildEvent{" + "id=" + id + ", buildPath=" + buildPath + ", includedBy=" + includedBy + "}";
    }
}
