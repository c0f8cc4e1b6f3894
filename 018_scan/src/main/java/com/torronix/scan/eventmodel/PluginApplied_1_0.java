/*
 * Records that a plugin was applied to a project, giving the project path, the plugin class name
 * and the code source type, plus an optionally inferred version and id.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class PluginApplied_1_0 implements EventData {

    public final String projectPath;
    public final String pluginClassName;
    @Nullable
    public final String inferredVersion;
    @Nullable
    public final String inferredId;
    public final PluginCodeSourceType_1 codeSourceType;

    public PluginApplied_1_0(
        @JsonProperty("projectPath") String projectPath,
        @JsonProperty("pluginClassName") String pluginClassName,
        @JsonProperty("inferredVersion") @Nullable String inferredVersion,
        @JsonProperty("inferredId") @Nullable String inferredId,
        @JsonProperty("codeSourceType") PluginCodeSourceType_1 codeSourceType
    ) {
        // The project path, class name and code source type must be non-null, while the two
        // inferred values are stored as given, so either may be null.
        this.projectPath = Preconditions.checkNotNull(projectPath);
        this.pluginClassName = Preconditions.checkNotNull(pluginClassName);
        this.inferredVersion = inferredVersion;
        this.inferredId = inferredId;
        this.codeSourceType = Preconditions.checkNotNull(codeSourceType);
    }

}
