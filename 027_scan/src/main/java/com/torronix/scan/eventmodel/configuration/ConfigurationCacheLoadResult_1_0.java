package com.torronix.scan.eventmodel.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A loaded configuration cache entry: its size in bytes and the invocation id of the build that
 * stored it.
 */
public class ConfigurationCacheLoadResult_1_0 {

    public final long cacheEntrySize;
    public final String originBuildInvocationId;

    @JsonCreator
    public ConfigurationCacheLoadResult_1_0(long cacheEntrySize, String originBuildInvocationId) {
        this.cacheEntrySize = cacheEntrySize;
        this.originBuildInvocationId = originBuildInvocationId;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheLoadResult_1_0{cacheEntrySize=" + cacheEntrySize + ", originBuildInvocationId='" + originBuildInvocationId + "'}";
    }
}
