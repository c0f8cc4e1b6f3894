package com.torronix.develocity.artifactcache.paths;

import com.torronix.enterprise.pts.common.api.dto.selection.FilePathHash;

import java.nio.file.Path;

/**
 * The hash a restore record lists a restored file under: the 64-bit FNV-1a hash of its path's
 * text ({@link FilePathHash}). Whoever writes a record hashes the same absolute paths.
 */
public final class PathHashes {

    public static long hash(Path path) {
        return FilePathHash.hashOf(path.toString()).getValue();
    }

    private PathHashes() {
    }

}
