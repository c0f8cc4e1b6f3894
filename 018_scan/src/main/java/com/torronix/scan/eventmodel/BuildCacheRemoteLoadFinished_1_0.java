/*
 * Outcome of a remote cache load identified by id. It holds either a failure tree, or a hit flag
 * with an archive size that is present only when hit is true.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheRemoteLoadFinished_1_0 implements EventData {

    public final long id;
    @Nullable
    public final Boolean hit;
    @Nullable
    public final Long archiveSize;
    @Nullable
    public final ExceptionTree_1_0 failure;

    public BuildCacheRemoteLoadFinished_1_0(
            @JsonProperty("id") long id,
            @JsonProperty("hit") @Nullable Boolean hit,
            @JsonProperty("archiveSize") @Nullable Long archiveSize,
            @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.hit = hit;
        this.archiveSize = archiveSize;
        this.failure = failure;

        // Three shapes pass: failure with hit and archiveSize null, hit false with archiveSize
        // null, and hit true with archiveSize set. The hit != null test comes first, so unboxing
        // hit cannot throw. For example, hit=true with archiveSize=null trips the check, which
        // runs only under enabled assertions.
        assert (failure != null && hit == null && archiveSize == null)
                || (
                failure == null
                        && hit != null
                        && (
                        (!hit && archiveSize == null)
                                || (hit && archiveSize != null)
                )
        );
    }

}
