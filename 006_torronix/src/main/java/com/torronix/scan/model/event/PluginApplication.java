package com.torronix.scan.model.event;

import com.torronix.scan.location.CodeSourceType;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class PluginApplication implements Reportable {

    public final long id;
    public final String targetType;
    public final String targetPath;
    public final String buildPath;
    public final String pluginClassName;
    public final String inferredVersion;
    public final String inferredId;
    public final CodeSourceType codeSourceType;

    public PluginApplication(long id, String targetType, String targetPath, String buildPath, String pluginClassName, String inferredVersion, String inferredId, CodeSourceType codeSourceType) {
        this.id = id;
        this.targetType = targetType;
        this.targetPath = targetPath;
        this.buildPath = buildPath;
        this.pluginClassName = pluginClassName;
        this.inferredVersion = inferredVersion;
        this.inferredId = inferredId;
        this.codeSourceType = codeSourceType;
    }

    @Override
    public String toString() {
        return "PluginApplication{" + "id=" + id + ", targetType=" + targetType + ", targetPath=" + targetPath + ", buildPath=" + buildPath + ", pluginClassName=" + pluginClassName + ", inferredVersion=" + inferredVersion + ", inferredId=" + inferredId + ", codeSourceType=" + codeSourceType + "}";
    }
}
