/*
 * Remote load result that names its failure by hash id. The superclass receives null for failure,
 * so the inherited failure field stays null.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkState;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.14")
public class BuildCacheRemoteLoadFinished_1_1 extends BuildCacheRemoteLoadFinished_1_0 {

    @Nullable("when the load was successful")
    public final Long failureId;

    @JsonCreator
    public BuildCacheRemoteLoadFinished_1_1(@HashId long id, @Nullable Boolean hit, @Nullable Long archiveSize, @Nullable @HashId Long failureId) {
        super(id, hit, archiveSize, null);
        // The state check accepts three shapes: failureId set with hit and archiveSize null; hit
        // false with archiveSize null; or hit true with archiveSize present. So (id, true, 512L,
        // null) passes and (id, false, 512L, null) fails; hit is unboxed only after the hit !=
        // null test.
        this.failureId = failureId;
        // maintained either one or the other, but not both
        checkState((failureId != null && hit == null && archiveSize == null) ||
            (failureId == null && hit != null && ((!hit && archiveSize == null) || (hit && archiveSize != null))), () -> failureId + ", " + hit + ", " + archiveSize);
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteLoadFinished_1_1{" +
            "failureId=" + failureId +
            ", id=" + id +
            ", hit=" + hit +
            ", archiveSize=" + archiveSize +
            ", failure=" + failure +
            '}';
    }

}
