package com.torronix.enterprise.value;

/**
 * Builder of a {@link ValueObject}.
 */
public interface HeaderFlags<V, B> {

    /**
     * Builds the value, as the raw value type.
     */
    ValueObject buildValue();
}
