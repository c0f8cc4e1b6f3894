/*
 * A mutable slot that treats null as absent.
 */
package com.torronix.enterprise.java.holder;

import java.util.Optional;

/**
 * Holds one value that may be absent.
 */
public interface ValueHolder<T> {

    void set(T value);

    T get();

    boolean isPresent();

    default Optional<T> asOptional() {
        return Optional.ofNullable(get());
    }

    default T orElse(T other) {
        T value = get();
        // A null from get() counts as absent, so a holder set to null returns other.
        return value != null ? value : other;
    }
}
