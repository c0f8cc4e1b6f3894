package com.torronix.enterprise.config;

/**
 * Builder of a {@link ConfigValue}.
 */
public interface ConfigBuilder<V, B> {

    /**
     * Builds the value, as the raw value type.
     */
    ConfigValue buildConfig();
}
