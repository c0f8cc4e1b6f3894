package com.torronix.scan.eventmodel;

/**
 * Why the remote build cache did not take an entry.
 */
public enum BuildCacheArtifactRejectedReason_1_0 {
    ARTIFACT_SIZE_TOO_LARGE
}
