package com.torronix.develocity.artifactcache.restorerecord;

import java.nio.file.Path;

/**
 * The place where {@link RestoreRecord_1}s can be found on the file system.
 *
 * This class encapsulates file name and versioning of restore records.
 */
public final class RestoreRecordFiles {

    public static final RestoreRecordFiles DEFAULT = new RestoreRecordFiles(1);

    private final int version;

    public static RestoreRecordFiles getDefault() {
        return DEFAULT;
    }

    private RestoreRecordFiles(int version) {
        this.version = version;
    }

    /**
     * The version is part of the name, so each record format has its own file.
     */
    private String fileName() {
        return "restore-record-" + version + ".bin";
    }

    /**
     * With DEFAULT, content root /w resolves to
     * /w/.develocity/artifact-cache/restore/restore-record-1.bin.
     */
    public Path forContentRoot(Path contentRoot) {
        Path artifactCacheDir = contentRoot.resolve(".develocity/artifact-cache");
        return forArtifactCacheDirectory(artifactCacheDir);
    }

    public Path forArtifactCacheDirectory(Path artifactCacheDir) {
        return artifactCacheDir.resolve("restore").resolve(fileName());
    }

}
