package com.torronix.scan.eventmodel.buildcache;

/**
 * What the build cache was asked to do.
 */
public enum BuildCacheOperationType_1 {
    LOAD,
    STORE
}
