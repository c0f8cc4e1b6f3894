/*
 * Event marking the start of a plugin application. It names the target type and path, the build
 * path, the plugin class, an inferred version and id, and the code source type. targetType,
 * buildPath, pluginClassName and codeSourceType go through the non-null check. targetPath,
 * inferredVersion and inferredId may be null.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.9")
public class PluginApplicationStarted_1_0 implements EventData {

    public final long id;

    public final String targetType;

    @Nullable("when the target is not a project")
    public final String targetPath;

    public final String buildPath;

    public final String pluginClassName;

    @Nullable
    public final String inferredVersion;

    @Nullable
    public final String inferredId;

    public final PluginCodeSourceType_1 codeSourceType;

    /**
     * Each argument is stored in the field of the same name. The three nullable ones are assigned
     * without any check, so callers must handle null when reading them.
     */
    @JsonCreator
    public PluginApplicationStarted_1_0(long id,
                                        String targetType,
                                        @Nullable String targetPath,
                                        String buildPath,
                                        String pluginClassName,
                                        @Nullable String inferredVersion,
                                        @Nullable String inferredId,
                                        PluginCodeSourceType_1 codeSourceType) {
        this.id = id;
        this.targetType = Preconditions.checkNotNull(targetType);
        this.targetPath = targetPath;
        this.buildPath = Preconditions.checkNotNull(buildPath);
        this.pluginClassName = Preconditions.checkNotNull(pluginClassName);
        this.inferredVersion = inferredVersion;
        this.inferredId = inferredId;
        this.codeSourceType = Preconditions.checkNotNull(codeSourceType);
    }
}
