/*
 * Holds the result of storing a configuration cache entry: only the entry's size in bytes, while
 * ConfigurationCacheLoadResult_1_0 carries the same size plus the storing build's invocation id.
 */
package com.torronix.scan.eventmodel.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A stored configuration cache entry: its size in bytes.
 */
public class ConfigurationCacheStoreResult_1_0 {

    public final long cacheEntrySize;

    @JsonCreator
    public ConfigurationCacheStoreResult_1_0(long cacheEntrySize) {
        this.cacheEntrySize = cacheEntrySize;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheStoreResult_1_0{cacheEntrySize=" + cacheEntrySize + '}';
    }
}
