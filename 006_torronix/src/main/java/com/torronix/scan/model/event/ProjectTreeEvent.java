package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.project.ProjectNode;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectTreeEvent implements Reportable {

    public final String rootProjectName;
    public final List<ProjectNode> projects;

    public ProjectTreeEvent(String rootProjectName, List<ProjectNode> projects) {
        this.rootProjectName = rootProjectName;
        this.projects = projects;
    }

    @Override
    public String toString() {
        return "ProjectTreeEvent{" + "rootProjectName=" + rootProjectName + ", projects=" + projects + "}";
    }
}
