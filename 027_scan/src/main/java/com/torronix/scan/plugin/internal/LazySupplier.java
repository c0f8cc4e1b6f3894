package com.torronix.scan.plugin.internal;

import java.util.function.Supplier;

/**
 * A thread-safe supplier that computes its value once, on first access.
 */
public final class LazySupplier<T> implements Supplier<T> {

    private final Supplier<T> supplier;
    private volatile boolean initialized;
    private T value;

    public LazySupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    // If the supplier throws, initialized stays false and the next get call tries
                    // again; a null result is cached like any other value.
                    T v = supplier.get();
                    value = v;
                    initialized = true;
                    return v;
                }
            }
        }
        // value is written before the volatile write of initialized, so it is visible here
        return value;
    }
}
