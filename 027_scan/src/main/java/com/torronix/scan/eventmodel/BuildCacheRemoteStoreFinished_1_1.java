/*
 * Remote store result that refers to its failure by hash id. Null is passed up as failure, so the
 * inherited failure field is null on every instance.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkState;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.14")
public class BuildCacheRemoteStoreFinished_1_1 extends BuildCacheRemoteStoreFinished_1_0 {

    @Nullable("when the store was successful")
    public final Long failureId;

    @JsonCreator
    public BuildCacheRemoteStoreFinished_1_1(@HashId long id, @Nullable Boolean stored, @Nullable @HashId Long failureId) {
        super(id, stored, null);
        // Exactly one of failureId and stored must be non-null. (id, true, null) and (id, null,
        // 9L) pass, while (id, true, 9L) and (id, null, null) fail.
        this.failureId = failureId;
        // maintained either one or the other, but not both
        checkState((failureId != null && stored == null) ||
            (failureId == null && stored != null), () -> failureId + ", " + stored);
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteStoreFinished_1_1{" +
            "failureId=" + failureId +
            ", id=" + id +
            ", stored=" + stored +
            ", failure=" + failure +
            '}';
    }

}
