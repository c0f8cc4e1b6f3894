package com.torronix.enterprise.value;

/**
 * Builder of a {@link ValueType}.
 */
public interface ValueBuilder<V, B> {

    /**
     * Builds the value, as the raw value type.
     */
    ValueType buildValue();
}
