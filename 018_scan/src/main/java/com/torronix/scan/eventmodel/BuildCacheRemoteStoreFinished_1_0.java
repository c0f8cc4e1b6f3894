/*
 * Outcome of a remote cache store identified by id, holding either a stored flag or a failure
 * tree.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheRemoteStoreFinished_1_0 implements EventData {

    public final long id;
    @Nullable
    public final Boolean stored;
    @Nullable
    public final ExceptionTree_1_0 failure;

    public BuildCacheRemoteStoreFinished_1_0(
            @JsonProperty("id") long id,
            @JsonProperty("stored") Boolean stored,
            @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.stored = stored;
        this.failure = failure;

        // With assertions enabled, exactly one of stored and failure must be non-null. So
        // stored=false with no failure passes, while stored together with a failure does not.
        // Without assertions, both fields are kept as given.
        assert (failure != null && stored == null) || (failure == null && stored != null);
    }

}
