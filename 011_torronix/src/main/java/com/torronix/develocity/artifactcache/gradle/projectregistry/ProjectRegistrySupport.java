package com.torronix.develocity.artifactcache.gradle.projectregistry;

import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordFiles;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The registry tells the restore tool which projects use the content it restored, so it is only
 * written where the tool has left a restore record.
 */
public final class ProjectRegistrySupport {

    public static boolean isEnabled(Path contentRoot) {
        return Files.isRegularFile(RestoreRecordFiles.getDefault().forContentRoot(contentRoot));
    }

    private ProjectRegistrySupport() {
    }

}
