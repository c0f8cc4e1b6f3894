package com.torronix.enterprise.util.lang;

import com.torronix.nullability.Nullable;

/**
 * A mutable holder of one value, for state that lambdas update.
 */
public final class MutableRef<T> {

    @Nullable
    private T value;

    private MutableRef(@Nullable T value) {
        this.value = value;
    }

    public static <T> MutableRef<T> of(@Nullable T value) {
        return new MutableRef<>(value);
    }

    /**
     * A holder that starts empty (null).
     */
    public static <T> MutableRef<T> create() {
        return new MutableRef<>(null);
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }
}
