package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * An execution starts loading its outputs from the local build cache: the execution's id, this load's id and the cache key.
 */
public class BuildCacheLocalLoadStarted_1_0 implements EventData {

    public final long executionId;
    public final long id;
    public final String cacheKey;

    @JsonCreator
    public BuildCacheLocalLoadStarted_1_0(long executionId, long id, String cacheKey) {
        this.executionId = executionId;
        this.id = id;
        this.cacheKey = cacheKey;
    }

    @Override
    public String toString() {
        return "BuildCacheLocalLoadStarted_1_0{" + "executionId=" + executionId + ", id=" + id + ", cacheKey=" + cacheKey + '}';
    }
}
