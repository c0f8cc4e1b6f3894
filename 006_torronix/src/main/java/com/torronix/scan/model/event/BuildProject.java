package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildProject implements Reportable {

    public final String buildPath;
    public final String projectPath;

    public BuildProject(String buildPath, String projectPath) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
    }

    @Override
    public String toString() {
        return "BuildProject{" + "buildPath=" + buildPath + ", projectPath=" + projectPath + "}";
    }
}
