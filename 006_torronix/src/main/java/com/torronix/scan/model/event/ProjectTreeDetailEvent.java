package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.project.ProjectDetail;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ProjectTreeDetailEvent implements Reportable {

    public final String rootProjectName;
    public final List<ProjectDetail> projects;

    public ProjectTreeDetailEvent(String rootProjectName, List<ProjectDetail> projects) {
        this.rootProjectName = rootProjectName;
        this.projects = projects;
    }

    @Override
    public String toString() {
        return "ProjectTreeDetailEvent{" + "rootProjectName=" + rootProjectName + ", projects=" + projects + "}";
    }
}
