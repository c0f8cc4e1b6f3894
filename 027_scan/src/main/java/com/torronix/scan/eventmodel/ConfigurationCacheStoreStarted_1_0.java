package com.torronix.scan.eventmodel;

/**
 * The build started to store its configuration cache entry.
 */
public class ConfigurationCacheStoreStarted_1_0 implements EventData {

    @Override
    public String toString() {
        return "ConfigurationCacheStoreStarted_1_0{}";
    }
}
