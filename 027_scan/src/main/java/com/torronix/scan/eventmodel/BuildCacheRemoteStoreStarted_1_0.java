/*
 * Start of a remote build cache store, holding the task and store ids marked @HashId, the cache
 * key, and the archive size being sent.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.9")
public class BuildCacheRemoteStoreStarted_1_0 implements EventData {

    public final long task;
    public final long id;
    public final String cacheKey;
    public final long archiveSize;

    @JsonCreator
    public BuildCacheRemoteStoreStarted_1_0(@HashId long task, @HashId long id, String cacheKey, long archiveSize) {
        this.task = task;
        this.id = id;
        // Only the key goes through checkNotNull; archiveSize is a primitive long stored without
        // range checks, unlike the nullable Long sizes on the finish events.
        this.cacheKey = checkNotNull(cacheKey);
        this.archiveSize = archiveSize;
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteStoreStarted_1_0{" +
                "task=" + task +
                ", id=" + id +
                ", cacheKey='" + cacheKey + '\'' +
                ", archiveSize=" + archiveSize +
                '}';
    }

}
