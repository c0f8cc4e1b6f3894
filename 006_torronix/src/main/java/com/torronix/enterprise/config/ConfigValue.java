package com.torronix.enterprise.config;

/**
 * An immutable config value.
 *
 * @param <V> the value type
 * @param <I> its immutable implementation
 * @param <B> the builder of the implementation
 */
public interface ConfigValue<V, I extends V, B> {
}
