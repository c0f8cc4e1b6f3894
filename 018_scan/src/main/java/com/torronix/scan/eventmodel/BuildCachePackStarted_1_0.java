/*
 * Start event for a pack operation, with a long task, a long id and a cacheKey passed through
 * Preconditions.checkNotNull. BuildCachePackFinished_1_0 carries a matching long id.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCachePackStarted_1_0 implements EventData {

    public final long task;
    public final long id;
    public final String cacheKey;

    public BuildCachePackStarted_1_0(
            @JsonProperty("task") long task,
            @JsonProperty("id") long id,
            @JsonProperty("cacheKey") String cacheKey) {
        this.task = task;
        this.id = id;
        this.cacheKey = Preconditions.checkNotNull(cacheKey);
    }

}
