package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectId implements Reportable {

    public final long id;
    public final long projectId;

    public ProjectId(long id, long projectId) {
        this.id = id;
        this.projectId = projectId;
    }

    @Override
    public String toString() {
        return "ProjectId{" + "id=" + id + ", projectId=" + projectId + "}";
    }
}
