/*
 * Holds a value or an error, told apart by a flag rather than by nulls; each getter throws when
 * asked for the side the result does not hold.
 */
package com.torronix.enterprise.java.functional;

/**
 * Either a value or an error.
 */
public final class Result<V, E> {

    private final V value;
    private final E error;
    /**
     * Needed because a value result may hold null; value(null) is still a value.
     */
    private final boolean isValue;

    private Result(V value, E error, boolean isValue) {
        this.value = value;
        this.error = error;
        this.isValue = isValue;
    }

    public static <V, E> Result<V, E> value(V value) {
        return new Result<>(value, null, true);
    }

    public static <V, E> Result<V, E> error(E error) {
        return new Result<>(null, error, false);
    }

    public boolean isValue() {
        return isValue;
    }

    public V getValue() {
        if (!isValue) {
            // The exception message includes the error's string form.
            throw new IllegalStateException("No value: " + error);
        }
        return value;
    }

    public E getError() {
        if (isValue) {
            throw new IllegalStateException("No error: " + value);
        }
        return error;
    }

    @Override
    public String toString() {
        return isValue ? "value(" + value + ")" : "error(" + error + ")";
    }
}
