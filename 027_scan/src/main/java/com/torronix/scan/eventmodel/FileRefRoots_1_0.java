package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;

import java.util.Map;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;
import static com.torronix.scan.eventmodel.Preconditions.checkState;
import static com.torronix.scan.eventmodel.Utils.asStableString;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.9")
public class FileRefRoots_1_0 implements EventData {

    public final Map<FileRefRootType_1, String> rootPaths;

    @JsonCreator
    public FileRefRoots_1_0(final Map<FileRefRootType_1, String> rootPaths) {
        this.rootPaths = checkNonNullValues(checkNotNull(rootPaths));
        // Runs after the null checks, so containsKey never sees a null map. ABSOLUTE must never
        // appear as a root; the key set is passed by method reference for the failure message.
        checkState(!rootPaths.containsKey(FileRefRootType_1.ABSOLUTE), rootPaths::keySet);
    }

    @Override
    public String toString() {
        return "FileRefRoots_1_0{" +
            "rootPaths=" + asStableString(rootPaths) +
            '}';
    }

}
