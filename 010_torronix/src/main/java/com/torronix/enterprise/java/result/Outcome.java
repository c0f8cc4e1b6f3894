/*
 * Holds either a value or a failure. isFailure looks only at whether the failure is non-null, so
 * success(null) is a success with a null value, and failure(null) also reads as a success.
 */
package com.torronix.enterprise.java.result;

/**
 * A value, or the failure that took its place.
 */
public final class Outcome<V, F> {

    private final V value;
    private final F failure;

    private Outcome(V value, F failure) {
        this.value = value;
        this.failure = failure;
    }

    public static <V, F> Outcome<V, F> success(V value) {
        return new Outcome<>(value, null);
    }

    public static <V, F> Outcome<V, F> failure(F failure) {
        return new Outcome<>(null, failure);
    }

    public boolean isFailure() {
        return failure != null;
    }

    public V getValue() {
        return value;
    }

    public F getFailure() {
        return failure;
    }
}
