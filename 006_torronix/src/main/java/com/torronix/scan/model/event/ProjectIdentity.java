package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectIdentity implements Reportable {

    public final long id;
    public final String buildPath;
    public final String projectPath;

    public ProjectIdentity(long id, String buildPath, String projectPath) {
        this.id = id;
        this.buildPath = buildPath;
        this.projectPath = projectPath;
    }

    @Override
    public String toString() {
        return "ProjectIdentity{" + "id=" + id + ", buildPath=" + buildPath + ", projectPath=" + projectPath + "}";
    }
}
