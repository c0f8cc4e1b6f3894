package com.torronix.scan.model.event.project;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildProjectEvent implements Reportable {

    public final String buildPath;
    public final String projectPath;

    public BuildProjectEvent(String buildPath, String projectPath) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
    }

    @Override
    public String toString() {
        return "BuildProjectEvent{" + "buildPath=" + buildPath + ", projectPath=" + projectPath + "}";
    }
}
