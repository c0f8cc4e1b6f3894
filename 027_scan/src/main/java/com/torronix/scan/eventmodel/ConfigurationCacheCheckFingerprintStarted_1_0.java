package com.torronix.scan.eventmodel;

/**
 * The build started to check the fingerprint of its configuration cache entry.
 */
public class ConfigurationCacheCheckFingerprintStarted_1_0 implements EventData {

    @Override
    public String toString() {
        return "ConfigurationCacheCheckFingerprintStarted_1_0{}";
    }
}
