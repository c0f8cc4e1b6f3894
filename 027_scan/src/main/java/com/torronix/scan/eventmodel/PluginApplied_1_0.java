/*
 * Records that a plugin was applied to a project: the project path, the plugin class name, the
 * plugin's code source type, and optionally an inferred version and id. Instances are immutable,
 * since every field is public final and set once in the Jackson creator.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;

@GradleVersion(since = "2.0", until = "4.2")
@PluginVersion(since = "1.0", until = "1.16")
public class PluginApplied_1_0 implements EventData {
    public final String projectPath;
    public final String pluginClassName;

    @Nullable
    public final String inferredVersion;

    @Nullable
    public final String inferredId;

    public final PluginCodeSourceType_1 codeSourceType;

    /**
     * Jackson calls this constructor. The three required arguments go through
     * Preconditions.checkNotNull, while inferredVersion and inferredId are stored as given and may
     * be null.
     */
    @JsonCreator
    public PluginApplied_1_0(String projectPath, String pluginClassName, @Nullable String inferredVersion, @Nullable String inferredId, PluginCodeSourceType_1 codeSourceType) {
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.pluginClassName = Preconditions.checkNotNull(pluginClassName);
        this.inferredVersion = inferredVersion;
        this.inferredId = inferredId;
        this.codeSourceType = Preconditions.checkNotNull(codeSourceType);
    }

    @Override
    public String toString() {
        return "PluginApplied_1_0{" +
                "projectPath='" + projectPath + '\'' +
                ", pluginClassName='" + pluginClassName + '\'' +
                ", inferredVersion='" + inferredVersion + '\'' +
                ", inferredId='" + inferredId + '\'' +
                ", codeSourceType=" + codeSourceType +
                '}';
    }
}
