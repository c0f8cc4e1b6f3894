package com.torronix.enterprise.value;

/**
 * An immutable value object.
 *
 * @param <V> the value type
 * @param <I> its immutable implementation
 * @param <B> the builder of the implementation
 */
public interface ValueObject<V, I extends V, B> {
}
