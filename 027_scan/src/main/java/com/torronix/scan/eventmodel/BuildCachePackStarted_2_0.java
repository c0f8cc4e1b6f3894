package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * An execution starts packing its outputs into a build cache entry: the execution's id, this store's id and the cache key.
 */
public class BuildCachePackStarted_2_0 implements EventData {

    public final long executionId;
    public final long id;
    public final String cacheKey;

    @JsonCreator
    public BuildCachePackStarted_2_0(long executionId, long id, String cacheKey) {
        this.executionId = executionId;
        this.id = id;
        this.cacheKey = cacheKey;
    }

    @Override
    public String toString() {
        return "BuildCachePackStarted_2_0{" + "executionId=" + executionId + ", id=" + id + ", cacheKey=" + cacheKey + '}';
    }
}
