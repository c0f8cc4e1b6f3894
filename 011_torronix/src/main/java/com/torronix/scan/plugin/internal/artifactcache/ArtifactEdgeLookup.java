package com.torronix.scan.plugin.internal.artifactcache;

import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Finds the Artifact Cache location for a dependency file.
 *
 * <p>A file belongs to the location when its path is listed in the Artifact Cache restore record.
 */
public interface ArtifactEdgeLookup {

    Optional<ArtifactCacheLocation> find(Path absolutePath);

    /**
     * Each call creates a new lookup. It reads the restore record lazily, on its first find, and
     * at most once.
     */
    static ArtifactEdgeLookup create(File gradleUserHomeDir, FeedbackReporter feedbackReporter) {
        return new RestoreRecordLookup(gradleUserHomeDir.toPath(), feedbackReporter);
    }

}
