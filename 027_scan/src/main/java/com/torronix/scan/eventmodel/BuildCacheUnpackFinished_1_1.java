/*
 * Unpack result that records its failure as a hash id. The superclass gets null for failure, which
 * leaves the inherited field null.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkState;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.14")
public class BuildCacheUnpackFinished_1_1 extends BuildCacheUnpackFinished_1_0 {

    @Nullable("when the unpack was successful")
    public final Long failureId;

    @JsonCreator
    public BuildCacheUnpackFinished_1_1(@HashId long id, @Nullable Long archiveEntryCount, @Nullable @HashId Long failureId) {
        super(id, archiveEntryCount, null);
        // Exactly one of archiveEntryCount and failureId must be non-null. So (id, 40L, null) and
        // (id, null, 3L) pass, while (id, 40L, 3L) and (id, null, null) fail.
        this.failureId = failureId;
        // maintained either one or the other, but not both
        checkState((archiveEntryCount != null && failureId == null) ||
            (archiveEntryCount == null && failureId != null), () -> failureId + ", " + archiveEntryCount + ", " + failureId);
    }

    @Override
    public String toString() {
        return "BuildCacheUnpackFinished_1_1{" +
            "failureId=" + failureId +
            ", id=" + id +
            ", archiveEntryCount=" + archiveEntryCount +
            ", failure=" + failure +
            '}';
    }

}
