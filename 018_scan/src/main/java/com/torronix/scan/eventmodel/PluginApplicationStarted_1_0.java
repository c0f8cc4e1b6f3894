/*
 * Reports the start of applying a plugin: its id, the target's type and optional path, the build
 * path, the plugin class name, an optionally inferred version and id, and the code source type.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class PluginApplicationStarted_1_0 implements EventData {

    public final long id;
    public final String targetType;
    @Nullable
    public final String targetPath;
    public final String buildPath;
    public final String pluginClassName;
    @Nullable
    public final String inferredVersion;
    @Nullable
    public final String inferredId;
    public final PluginCodeSourceType_1 codeSourceType;

    public PluginApplicationStarted_1_0(
        @JsonProperty("id") long id,
        @JsonProperty("targetType") String targetType,
        @JsonProperty("targetPath") @Nullable String targetPath,
        @JsonProperty("buildPath") String buildPath,
        @JsonProperty("pluginClassName") String pluginClassName,
        @JsonProperty("inferredVersion") @Nullable String inferredVersion,
        @JsonProperty("inferredId") @Nullable String inferredId,
        @JsonProperty("codeSourceType") PluginCodeSourceType_1 codeSourceType
    ) {
        // The id is a primitive, so it cannot be null and is not checked.
        this.id = id;

        // Required values throw NullPointerException when null; targetPath, inferredVersion and
        // inferredId are stored as given and may be null.
        this.targetType = Preconditions.checkNotNull(targetType);
        this.targetPath = targetPath;
        this.buildPath = Preconditions.checkNotNull(buildPath);
        this.pluginClassName = Preconditions.checkNotNull(pluginClassName);
        this.inferredVersion = inferredVersion;
        this.inferredId = inferredId;
        this.codeSourceType = Preconditions.checkNotNull(codeSourceType);
    }

}
