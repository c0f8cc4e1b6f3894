/*
 * Start event for a remote cache store. It carries a long task, a long id, a cacheKey passed
 * through Preconditions.checkNotNull and an archive size as a primitive long that cannot be
 * absent. BuildCacheRemoteStoreFinished_1_0 carries the matching id.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheRemoteStoreStarted_1_0 implements EventData {

    public final long task;
    public final long id;
    public final String cacheKey;
    public final long archiveSize;

    public BuildCacheRemoteStoreStarted_1_0(
            @JsonProperty("task") long task,
            @JsonProperty("id") long id,
            @JsonProperty("cacheKey") String cacheKey,
            @JsonProperty("archiveSize") long archiveSize) {
        this.task = task;
        this.id = id;
        this.cacheKey = Preconditions.checkNotNull(cacheKey);
        this.archiveSize = archiveSize;
    }

}
