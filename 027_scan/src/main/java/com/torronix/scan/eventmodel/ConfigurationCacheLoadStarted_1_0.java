package com.torronix.scan.eventmodel;

/**
 * The build started to load its configuration cache entry.
 */
public class ConfigurationCacheLoadStarted_1_0 implements EventData {

    @Override
    public String toString() {
        return "ConfigurationCacheLoadStarted_1_0{}";
    }
}
