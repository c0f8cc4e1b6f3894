package com.torronix.ratpack.config;

import java.util.Map;

/**
 * Flat config properties, such as "appPath.base", that FileConfigSource reads.
 */
public final class ConfigSettings {

    final Map<String, String> properties;

    public ConfigSettings(Map<String, String> properties) {
        this.properties = properties;
    }
}
