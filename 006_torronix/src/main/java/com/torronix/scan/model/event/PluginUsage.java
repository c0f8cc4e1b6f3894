package com.torronix.scan.model.event;

import com.torronix.scan.location.CodeSourceType;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class PluginUsage implements Reportable {

    public final String projectPath;
    public final String pluginClassName;
    public final String inferredVersion;
    public final String inferredId;
    public final CodeSourceType codeSourceType;

    public PluginUsage(String projectPath, String pluginClassName, String inferredVersion, String inferredId, CodeSourceType codeSourceType) {
        this.projectPath = projectPath;
        this.pluginClassName = pluginClassName;
        this.inferredVersion = inferredVersion;
        this.inferredId = inferredId;
        this.codeSourceType = codeSourceType;
    }

    @Override
    public String toString() {
        return "PluginUsage{" + "projectPath=" + projectPath + ", pluginClassName=" + pluginClassName + ", inferredVersion=" + inferredVersion + ", inferredId=" + inferredId + ", codeSourceType=" + codeSourceType + "}";
    }
}
