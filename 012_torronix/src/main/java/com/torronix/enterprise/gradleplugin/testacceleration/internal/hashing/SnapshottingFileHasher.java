/*
 * Implements FileHasher by asking Gradle's SnapshottingService for a path's snapshot and wrapping
 * that snapshot's hash value.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing;

import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import java.nio.file.Path;

import org.gradle.internal.snapshot.SnapshottingService;

/**
 * Hashes input files through Gradle's file system snapshots, which Gradle keeps for the build anyway.
 */
public final class SnapshottingFileHasher implements FileHasher {

    private final SnapshottingService snapshottingService;

    public SnapshottingFileHasher(SnapshottingService snapshottingService) {
        this.snapshottingService = snapshottingService;
    }

    @Override
    public ContentHash hash(Path path) {
        // Files and directories both go through snapshotFor, so a directory's hash is whatever its
        // snapshot reports.
        return ContentHash.of(snapshottingService.snapshotFor(path).getHashValue());
    }
}
