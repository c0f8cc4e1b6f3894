package com.torronix.scan.plugin.internal.storage.store;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The scan an earlier build kept, with the build's id and its tool version; close removes it.
 */
public final class PersistentStoreDirectory {

    public final BuildToolVersion toolVersion;
    public final String buildId;
    public final File spoolFile;
    private final File buildFile;

    PersistentStoreDirectory(BuildToolVersion toolVersion, String buildId, File spoolFile, File buildFile) {
        this.toolVersion = toolVersion;
        this.buildId = buildId;
        this.spoolFile = spoolFile;
        this.buildFile = buildFile;
    }

    public void close() throws IOException {
        Files.deleteIfExists(spoolFile.toPath());
        Files.deleteIfExists(buildFile.toPath());
    }
}
