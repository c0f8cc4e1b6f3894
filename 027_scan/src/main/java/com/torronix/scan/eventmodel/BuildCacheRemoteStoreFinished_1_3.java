package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The remote store of the same id is done: whether the entry was stored, or the failure's id; when
 * the cache refused the entry, why, and the entry's size it refused.
 */
public class BuildCacheRemoteStoreFinished_1_3 implements EventData {

    public final long id;
    public final Boolean stored;
    public final Long failureId;
    public final BuildCacheArtifactRejectedReason_1_0 rejectedReason;
    public final Long artifactSize;

    @JsonCreator
    public BuildCacheRemoteStoreFinished_1_3(long id, Boolean stored, Long failureId, BuildCacheArtifactRejectedReason_1_0 rejectedReason, Long artifactSize) {
        this.id = id;
        this.stored = stored;
        this.failureId = failureId;
        this.rejectedReason = rejectedReason;
        this.artifactSize = artifactSize;
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteStoreFinished_1_3{" + "id=" + id + ", stored=" + stored + ", failureId=" + failureId + ", rejectedReason=" + rejectedReason + ", artifactSize=" + artifactSize + '}';
    }
}
