package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.project.BuildProjectDetail;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildProjectTreeEvent implements Reportable {

    public final String rootProjectName;
    public final List<BuildProjectDetail> projects;

    public BuildProjectTreeEvent(String rootProjectName, List<BuildProjectDetail> projects) {
        this.rootProjectName = rootProjectName;
        this.projects = projects;
    }

    @Override
    public String toString() {
        return "BuildProjectTreeEvent{" + "rootProjectName=" + rootProjectName + ", projects=" + projects + "}";
    }
}
