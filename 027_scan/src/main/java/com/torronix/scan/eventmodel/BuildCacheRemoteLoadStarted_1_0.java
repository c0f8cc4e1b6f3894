/*
 * Start of a remote build cache load, holding the requesting task and the load id, both marked
 * @HashId, plus the cache key. The key is passed through checkNotNull; the primitive ids need no
 * such guard.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.9")
public class BuildCacheRemoteLoadStarted_1_0 implements EventData {

    public final long task;
    public final long id;
    public final String cacheKey;

    @JsonCreator
    public BuildCacheRemoteLoadStarted_1_0(@HashId long task, @HashId long id, String cacheKey) {
        this.task = task;
        this.id = id;
        this.cacheKey = checkNotNull(cacheKey);
    }

    @Override
    public String toString() {
        return "BuildCacheRemoteLoadStarted_1_0{" +
                "task=" + task +
                ", id=" + id +
                ", cacheKey='" + cacheKey + '\'' +
                '}';
    }

}
