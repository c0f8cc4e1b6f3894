/*
 * Start event for an unpack operation, with a long task, a long id, a cacheKey passed through
 * Preconditions.checkNotNull and a primitive long archiveSize. BuildCacheUnpackFinished_1_0
 * carries the matching id and reports the entry count.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheUnpackStarted_1_0 implements EventData {

    public final long task;
    public final long id;
    public final String cacheKey;
    public final long archiveSize;

    public BuildCacheUnpackStarted_1_0(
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
