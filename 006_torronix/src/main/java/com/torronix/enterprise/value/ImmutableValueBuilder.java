package com.torronix.enterprise.value;

/**
 * Builder of a {@link ImmutableValue}.
 */
public interface ImmutableValueBuilder<V, B> {

    /**
     * Builds the value, as the raw value type.
     */
    ImmutableValue buildValue();
}
