package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class BuildFailure implements Reportable {

    public final String buildPath;
    public final String projectPath;
    public final ExceptionTree_1_0 failure;

    public BuildFailure(String buildPath, String projectPath, ExceptionTree_1_0 failure) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "BuildFailure{" + "buildPath=" + buildPath + ", projectPath=" + projectPath + ", failure=" + failure + "}";
    }
}
