package com.torronix.scan.model.event.project;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectPathEvent implements Reportable {

    public final String projectPath;

    public ProjectPathEvent(String projectPath) {
        this.projectPath = projectPath;
    }

    @Override
    public String toString() {
        return "ProjectPathEvent{" + "projectPath=" + projectPath + "}";
    }
}
