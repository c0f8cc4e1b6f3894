package com.torronix.scan.plugin.internal.background;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * The files of one upload handed to the background process: the payload, a lock against a second
 * uploader, the sentinel the process creates once it has taken over, and its output.
 */
public final class UploadFiles implements Serializable {

    private final File directory;
    private final String baseName;

    UploadFiles(File directory, String baseName) {
        this.directory = directory;
        this.baseName = baseName;
    }

    public static UploadFiles create(File dataDir) {
        File directory = new File(dataDir, "upload");
        directory.mkdirs();
        return new UploadFiles(directory, UUID.randomUUID().toString());
    }

    public File getDirectory() {
        return directory;
    }

    public String getBaseName() {
        return baseName;
    }

    public File getPayloadFile() {
        return new File(directory, baseName + ".scan");
    }

    public File getLockFile() {
        return new File(directory, baseName + ".lock");
    }

    public File getSentinelFile() {
        return new File(directory, baseName + ".started");
    }

    public File getOutputFile() {
        return new File(directory, baseName + ".log");
    }
}
