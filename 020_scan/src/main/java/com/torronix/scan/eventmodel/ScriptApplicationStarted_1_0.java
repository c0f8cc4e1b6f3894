package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion("4.0")
@PluginVersion("1.9")
public class ScriptApplicationStarted_1_0 implements EventData {
    public final long id;

    /**
     * The type of the target.
     */
    @Nullable(value = "when the target is an arbitrary object, i.e. not a known type like project, gradle, settings, etc.")
    public final String targetType;

    /**
     * The path of the target, present only when the target is a project.
     */
    @Nullable(value = "when the target is not a project")
    public final String targetPath;

    /**
     * The build path of the target.
     */
    @Nullable(value = "when the target is an arbitrary object, i.e. not a known type like project, gradle, settings, etc.")
    public final String buildPath;

    /**
     * The script file, not present when applied from a URI.
     */
    @Nullable(value = "when not applied from file")
    public final FileRef_1_0 file;

    /**
     * The script URI, not present when applied from a file.
     */
    @Nullable(value = "when not applied from URI")
    public final String uri;

    /**
     * Jackson builds instances through this constructor, so serialized data with an invalid
     * combination fails on reading.
     */
    @JsonCreator
    public ScriptApplicationStarted_1_0(
        long id,
        @Nullable String targetType,
        @Nullable String targetPath,
        @Nullable String buildPath,
        @Nullable FileRef_1_0 file,
        @Nullable String uri
    ) {
        // All fields are assigned before the checks below run. Having neither file nor uri fails
        // with the message "null, null", and so does having both set. targetPath is not checked,
        // so it may be null or set whatever targetType is.
        this.id = id;
        this.targetType = targetType;
        this.targetPath = targetPath;
        this.buildPath = buildPath;
        this.file = file;
        this.uri = uri;

        // Exactly one of file and uri must be set
        Preconditions.checkArgument((file == null) != (uri == null), () -> file + ", " + uri);

        // Build path and target type are always set together
        Preconditions.checkArgument((targetType == null) == (buildPath == null), () -> targetType + ", " + buildPath);
    }

    @Override
    public String toString() {
        return "ScriptApplicationStarted_1_0{" +
            "id=" + id +
            ", targetType='" + targetType + '\'' +
            ", targetPath='" + targetPath + '\'' +
            ", buildPath='" + buildPath + '\'' +
            ", file=" + file +
            ", uri='" + uri + '\'' +
            '}';
    }
}
