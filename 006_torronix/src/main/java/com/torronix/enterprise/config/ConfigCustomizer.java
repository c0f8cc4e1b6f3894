package com.torronix.enterprise.config;

/**
 * Customizes a {@link Config} through the builder of its implementation.
 */
public interface ConfigCustomizer<V, B> {
}
