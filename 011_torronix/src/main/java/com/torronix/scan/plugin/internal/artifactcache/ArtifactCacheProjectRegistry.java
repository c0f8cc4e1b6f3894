/*
 * Defines a registry that collects the root project directories of included builds and writes them
 * out. Its factory returns a real writer when the feature is enabled for the Gradle user home and
 * a no-op otherwise.
 */
package com.torronix.scan.plugin.internal.artifactcache;

import com.torronix.develocity.artifactcache.gradle.projectregistry.ProjectRegistrySupport;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.io.File;
import java.util.Map;

/**
 * Collects the root project directories of included builds and writes the Artifact Cache
 * project registry.
 */
public interface ArtifactCacheProjectRegistry {

    /**
     * Used when the registry feature is disabled, so callers can call register and write without
     * checking first.
     */
    ArtifactCacheProjectRegistry NOOP = new ArtifactCacheProjectRegistry() {
        @Override
        public void register(String buildPath, String rootProjectDir) {
        }

        @Override
        public void write() {
        }
    };

    void register(String buildPath, String rootProjectDir);

    void write();

    static ArtifactCacheProjectRegistry create(File gradleUserHomeDir, Map<FileRefRootType_1, String> rootDir2Path,
                                               FeedbackReporter feedbackReporter) {
        // The workspace root is the WORKSPACE entry of rootDir2Path. If that entry is absent, get
        // returns null and the writer later writes nothing.
        if (ProjectRegistrySupport.isEnabled(gradleUserHomeDir.toPath())) {
            return new ProjectRegistryWriter(gradleUserHomeDir, rootDir2Path.get(FileRefRootType_1.WORKSPACE), feedbackReporter);
        }
        return NOOP;
    }

}
