/*
 * Later form of the pack result that refers to its failure by a hash id instead of embedding an
 * exception tree. The constructor passes null as failure to the superclass, so the inherited
 * failure field is always null on these instances.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkState;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.14")
public class BuildCachePackFinished_1_1 extends BuildCachePackFinished_1_0 {

    @Nullable("when the pack was successful")
    public final Long failureId;

    @JsonCreator
    public BuildCachePackFinished_1_1(@HashId long id, @Nullable Long archiveSize, @Nullable Long archiveEntryCount, @Nullable @HashId Long failureId) {
        super(id, archiveSize, archiveEntryCount, null);
        // After failureId is stored, the state check accepts only two shapes: failureId set with
        // size and count both null, or failureId null with both present. For example, (id, 2048L,
        // 12L, null) passes, while (id, 2048L, null, null) or (id, 2048L, 12L, 7L) fails; the
        // lambda supplies the three values as message text.
        this.failureId = failureId;
        // maintained either one or the other, but not both
        checkState((failureId != null && archiveSize == null && archiveEntryCount == null) ||
            (failureId == null && archiveSize != null && archiveEntryCount != null), () -> failureId + ", " + archiveSize + ", " + archiveEntryCount);
    }

    @Override
    public String toString() {
        return "BuildCachePackFinished_1_1{" +
            "failureId=" + failureId +
            ", id=" + id +
            ", archiveSize=" + archiveSize +
            ", archiveEntryCount=" + archiveEntryCount +
            ", failure=" + failure +
            '}';
    }

}
