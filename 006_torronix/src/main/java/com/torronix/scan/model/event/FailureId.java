package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FailureId implements Reportable {

    public final String buildPath;
    public final String projectPath;
    public final Long failureId;

    public FailureId(String buildPath, String projectPath, Long failureId) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "FailureId{" + "buildPath=" + buildPath + ", projectPath=" + projectPath + ", failureId=" + failureId + "}";
    }
}
