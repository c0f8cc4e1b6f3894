/*
 * Result of loading an entry from the remote build cache. The @Nullable notes describe three
 * outcomes: a hit with an archive size, a miss with hit false and no size, or a failure with an
 * exception tree and no hit flag. Fields are stored as given; BuildCacheRemoteLoadFinished_1_1
 * adds the check.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.9", until = "1.13")
public class BuildCacheRemoteLoadFinished_1_0 implements EventData {

    public final long id;

    @Nullable("when the load failed")
    public final Boolean hit;

    @Nullable("when the load was a miss or failed")
    public final Long archiveSize;

    @Nullable("when the load was successful")
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public BuildCacheRemoteLoadFinished_1_0(@HashId long id, @Nullable Boolean hit, @Nullable Long archiveSize, @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.hit = hit;
        this.archiveSize = archiveSize;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteLoadFinished_1_0{" +
                "id=" + id +
                ", hit=" + hit +
                ", archiveSize=" + archiveSize +
                ", failure=" + failure +
                '}';
    }

}
