/*
 * Start of unpacking a build cache archive, holding the task and unpack ids marked @HashId, the
 * cache key and the archive size.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.9")
public class BuildCacheUnpackStarted_1_0 implements EventData {

    public final long task;
    public final long id;
    public final String cacheKey;
    public final long archiveSize;

    @JsonCreator
    public BuildCacheUnpackStarted_1_0(@HashId long task, @HashId long id, String cacheKey, long archiveSize) {
        this.task = task;
        this.id = id;
        // cacheKey is the only reference-typed field and the only one guarded by checkNotNull; the
        // primitive ids and size are copied as they are.
        this.cacheKey = checkNotNull(cacheKey);
        this.archiveSize = archiveSize;
    }

    @Override
    public String toString() {
        return "BuildCacheUnpackStarted_1_0{" +
                "task=" + task +
                ", id=" + id +
                ", cacheKey='" + cacheKey + '\'' +
                ", archiveSize=" + archiveSize +
                '}';
    }

}
