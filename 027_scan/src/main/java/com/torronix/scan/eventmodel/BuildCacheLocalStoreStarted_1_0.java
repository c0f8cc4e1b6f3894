package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * An execution starts storing its outputs in the local build cache: the execution's id, this store's id, the cache key and the entry's size.
 */
public class BuildCacheLocalStoreStarted_1_0 implements EventData {

    public final long executionId;
    public final long id;
    public final String cacheKey;
    public final long archiveSize;

    @JsonCreator
    public BuildCacheLocalStoreStarted_1_0(long executionId, long id, String cacheKey, long archiveSize) {
        this.executionId = executionId;
        this.id = id;
        this.cacheKey = cacheKey;
        this.archiveSize = archiveSize;
    }

    @Override
    public String toString() {
        return "BuildCacheLocalStoreStarted_1_0{" + "executionId=" + executionId + ", id=" + id + ", cacheKey=" + cacheKey + ", archiveSize=" + archiveSize + '}';
    }
}
