/*
 * Builds ValueHolder instances backed by an AtomicReference.
 */
package com.torronix.enterprise.java.holder;

import java.util.concurrent.atomic.AtomicReference;

public final class ValueHolders {

    private ValueHolders() {
    }

    /**
     * An empty holder, safe to use from several threads.
     */
    public static <T> ValueHolder<T> create() {
        // Each holder gets its own reference, so holders from separate create calls never share a
        // value.
        AtomicReference<T> reference = new AtomicReference<>();
        return new ValueHolder<T>() {
            @Override
            public void set(T value) {
                reference.set(value);
            }

            @Override
            public T get() {
                return reference.get();
            }

            @Override
            public boolean isPresent() {
                // Absence is a null reference, so set(null) empties the holder again.
                return reference.get() != null;
            }
        };
    }
}
