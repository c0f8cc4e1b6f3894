package com.torronix.scan.model.event.project;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class VariantEvent implements Reportable {

    public final String buildPath;
    public final String projectPath;
    public final Long variant;

    public VariantEvent(String buildPath, String projectPath, Long variant) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.variant = variant;
    }

    @Override
    public String toString() {
        return "VariantEvent{" + "buildPath=" + buildPath + ", projectPath=" + projectPath + ", variant=" + variant + "}";
    }
}
