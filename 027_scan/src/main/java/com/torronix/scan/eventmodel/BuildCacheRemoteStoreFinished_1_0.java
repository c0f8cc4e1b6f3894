/*
 * Outcome of storing an entry in the remote build cache, following the @Nullable notes: a stored
 * flag when the store ran, or an exception tree when it failed. The three values are assigned as
 * given with no consistency check; BuildCacheRemoteStoreFinished_1_1 adds one.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.9", until = "1.13")
public class BuildCacheRemoteStoreFinished_1_0 implements EventData {

    public final long id;

    @Nullable("when the store failed")
    public final Boolean stored;

    @Nullable("when the store was successful")
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public BuildCacheRemoteStoreFinished_1_0(@HashId long id, @Nullable Boolean stored, @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.stored = stored;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteStoreFinished_1_0{" +
                "id=" + id +
                ", stored=" + stored +
                ", failure=" + failure +
                '}';
    }

}
