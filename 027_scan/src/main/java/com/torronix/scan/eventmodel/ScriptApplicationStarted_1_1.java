/*
 * Script application event that Jackson builds through its one constructor, passing the first six
 * values to the 1_0 parent in order and keeping the parent operation here.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

/**
 * Adds the operation the script was applied in, when there is one.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "3.0")
public class ScriptApplicationStarted_1_1 extends ScriptApplicationStarted_1_0 {

    @Nullable
    public final ConfigurationParentRef_1_0 parent;

    @JsonCreator
    public ScriptApplicationStarted_1_1(
            @HashId long id,
            @Nullable String targetType, @Nullable String targetPath, @Nullable String buildPath,
            @Nullable FileRef_1_0 file, @Nullable String uri, @Nullable ConfigurationParentRef_1_0 parent
    ) {
        // Only parent stays in this class; every other argument, including the nullable ones, is
        // handled by the 1_0 constructor.
        super(id, targetType, targetPath, buildPath, file, uri);
        this.parent = parent;
    }
}
