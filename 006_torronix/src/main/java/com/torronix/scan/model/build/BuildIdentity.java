package com.torronix.scan.model.build;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildIdentity implements Reportable {

    public final long id;
    public final String buildPath;

    public BuildIdentity(long id, String buildPath) {
        this.id = id;
        this.buildPath = buildPath;
    }

    @Override
    public String toString() {
        return "BuildIdentity{" + "id=" + id + ", buildPath=" + buildPath + "}";
    }
}
