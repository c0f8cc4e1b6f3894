package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "6.6")
@PluginVersion(since = "3.4")
public class FileSystemWatchingSettings_1_0 implements EventData {

    /**
     * A plain boolean, so false is an explicit setting and not a missing value.
     */
    public final boolean fileSystemWatching;

    @JsonCreator
    public FileSystemWatchingSettings_1_0(final boolean fileSystemWatching) {
        this.fileSystemWatching = fileSystemWatching;
    }

    @Override
    public String toString() {
        return "FileSystemWatchingSettings_1_0{" +
            "fileSystemWatching=" + fileSystemWatching +
            '}';
    }
}
