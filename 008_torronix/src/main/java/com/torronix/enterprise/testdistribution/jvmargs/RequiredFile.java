package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import java.io.File;

/**
 * A file or directory of the build's classpath an agent needs: its content hash (what the agent asks
 * for) and its path on the build's machine.
 */
public final class RequiredFile {

    private final ContentHash contentHash;
    private final File clientPath;
    private final boolean directory;

    private RequiredFile(ContentHash contentHash, File clientPath, boolean directory) {
        this.contentHash = contentHash;
        this.clientPath = clientPath;
        this.directory = directory;
    }

    public static RequiredFile create(ContentHash contentHash, File clientPath, boolean directory) {
        return new RequiredFile(contentHash, clientPath, directory);
    }

    public ContentHash getContentHash() {
        return contentHash;
    }

    public File getClientPath() {
        return clientPath;
    }

    public boolean isDirectory() {
        return directory;
    }

}
