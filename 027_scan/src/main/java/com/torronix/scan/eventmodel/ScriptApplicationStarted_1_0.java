/*
 * Immutable event describing a script application under an id: its target (type, path and build
 * path) and its source, which is either a file reference or a URI. All five descriptive fields may
 * be null, but the constructor ties them together in two pairs.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.9")
public class ScriptApplicationStarted_1_0 implements EventData {
    public final long id;

    @Nullable("when the target is an arbitrary object, i.e. not a known type like project, gradle, settings, etc.")
    public final String targetType;

    @Nullable("when the target is not a project")
    public final String targetPath;

    @Nullable("when the target is an arbitrary object, i.e. not a known type like project, gradle, settings, etc.")
    public final String buildPath;

    @Nullable("when not applied from file")
    public final FileRef_1_0 file;

    @Nullable("when not applied from URI")
    public final String uri;

    @JsonCreator
    public ScriptApplicationStarted_1_0(
            @HashId long id,
            @Nullable String targetType, @Nullable String targetPath, @Nullable String buildPath,
            @Nullable FileRef_1_0 file, @Nullable String uri
    ) {
        this.id = id;
        this.targetType = targetType;
        this.targetPath = targetPath;
        this.buildPath = buildPath;
        this.file = file;
        this.uri = uri;

        // This holds only when exactly one of file and uri is set. A file with a null uri passes,
        // but both null or both set fails. Both checks run after the fields are assigned.
        Preconditions.checkState(
                (file == null) != (uri == null),
                () -> file + ", " + uri
        );

        // targetType and buildPath must be both null or both set. targetPath is not checked
        // against either of them.
        Preconditions.checkState(
                (targetType == null) == (buildPath == null),
                () -> targetType + ", " + buildPath
        );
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
