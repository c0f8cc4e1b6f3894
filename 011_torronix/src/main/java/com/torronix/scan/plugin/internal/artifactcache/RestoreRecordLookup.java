/*
 * Finds the Artifact Cache location a dependency file came from by hashing its absolute path and
 * looking the hash up among the restore record's entries. The record in the Gradle user home is
 * read lazily on the first find, and only once even if reading fails. After that, each find is a
 * single set lookup. When the record is missing, lists nothing or cannot be read, edge stays null
 * and every lookup returns empty.
 */
package com.torronix.scan.plugin.internal.artifactcache;

import com.torronix.develocity.artifactcache.json.JsonMappers;
import com.torronix.develocity.artifactcache.paths.PathHashes;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordCodec;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordFiles;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecord_1;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Looks up the Artifact Cache location of dependency files from the Artifact Cache restore record.
 */
@NotThreadSafe
final class RestoreRecordLookup implements ArtifactEdgeLookup {

    private static final RestoreRecordFiles restoreRecordStore = RestoreRecordFiles.getDefault();
    private final Path recordPath;
    private final FeedbackReporter feedbackReporter;

    /**
     * Set before any reading, so an absent or unreadable record is not retried on later calls.
     */
    private boolean loaded;
    private ArtifactCacheLocation edge;
    /**
     * Starts empty, so lookups match nothing until a record has been read successfully.
     */
    private Set<Long> entries = Collections.emptySet();

    RestoreRecordLookup(Path gradleUserHomeDir, FeedbackReporter feedbackReporter) {
        this.recordPath = restoreRecordStore.forContentRoot(gradleUserHomeDir);
        this.feedbackReporter = feedbackReporter;
    }

    @Override
    public Optional<ArtifactCacheLocation> find(Path absolutePath) {
        load();
        if (edge == null) {
            return Optional.empty();
        }
        // A relative path is resolved to an absolute one before hashing.
        long fileHash = PathHashes.hash(absolutePath.toAbsolutePath());
        return entries.contains(fileHash)
            ? Optional.of(edge)
            : Optional.empty();
    }

    /**
     * Reads the restore record once, on first use.
     */
    private void load() {
        if (loaded) {
            return;
        }

        loaded = true;

        if (!Files.isRegularFile(recordPath)) {
            feedbackReporter.info("No Artifact Cache restore record at " + recordPath);
            return;
        }

        try {
            RestoreRecord_1 record = JsonMappers.getMapper().readValue(RestoreRecordCodec.decode(recordPath), RestoreRecord_1.class);
            // Returns before edge is set, so an empty record makes find return empty for every
            // path.
            if (record.getEntries().isEmpty()) {
                feedbackReporter.info("The Artifact Cache restore record at " + recordPath + " lists no artifact");
                return;
            }
            // Copied into a HashSet so each find checks membership in constant time.
            this.entries = new HashSet<>(record.getEntries());
            this.edge = new ArtifactCacheLocation(
                record.getEdge().getLocationName(),
                record.getEdge().getUrl()
            );
            feedbackReporter.info("Read the Artifact Cache restore record at " + recordPath + " listing " + entries.size() + " artifacts");
        } catch (Exception ex) {
            feedbackReporter.warn("Failed to read the Artifact Cache restore record at " + recordPath
                + ", so its dependencies are reported as resolved from the local dependency cache: "
                + describeFailure(ex));
        }
    }

    /**
     * Joins messages down the cause chain, e.g. "bad json caused by: end of input". A throwable
     * with no message stops the chain with its simple class name, such as EOFException, and its
     * causes are not followed.
     */
    private static String describeFailure(Throwable throwable) {
        if (throwable.getMessage() == null) {
            return throwable.getClass().getSimpleName();
        }
        return throwable.getCause() == null
            ? throwable.getMessage()
            : throwable.getMessage() + " caused by: " + describeFailure(throwable.getCause());
    }

}
