/*
 * Maps file reference root types to root path strings. The map itself is required and must not
 * contain the absolute root type.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@PluginVersion
@GradleVersion
public class FileRefRoots_1_0 implements EventData {

    public final Map<FileRefRootType_1, String> rootPaths;

    public FileRefRoots_1_0(@JsonProperty("rootPaths") Map<FileRefRootType_1, String> rootPaths) {
        this.rootPaths = Preconditions.checkNotNull(rootPaths);
        // Runs only when assertions are enabled, so in normal runs an absolute key is not
        // rejected.
        assert !rootPaths.keySet().contains(FileRefRootType_1.ABSOLUTE);
    }

}
