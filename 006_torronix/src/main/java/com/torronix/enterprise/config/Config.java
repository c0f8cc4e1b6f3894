package com.torronix.enterprise.config;

/**
 * A config type whose values are read from the application's config.
 *
 * @param <V> the config type
 * @param <I> its implementation
 * @param <B> the builder of the implementation
 */
public interface Config<V, I extends V, B> {
}
