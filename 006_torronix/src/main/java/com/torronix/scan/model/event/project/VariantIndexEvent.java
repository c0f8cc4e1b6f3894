package com.torronix.scan.model.event.project;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class VariantIndexEvent implements Reportable {

    public final String buildPath;
    public final String projectPath;
    public final Integer variantIndex;

    public VariantIndexEvent(String buildPath, String projectPath, Integer variantIndex) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.variantIndex = variantIndex;
    }

    @Override
    public String toString() {
        return "VariantIndexEvent{" + "buildPath=" + buildPath + ", projectPath=" + projectPath + ", variantIndex=" + variantIndex + "}";
    }
}
