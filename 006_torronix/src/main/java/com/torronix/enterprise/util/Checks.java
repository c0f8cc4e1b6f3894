package com.torronix.enterprise.util;

/**
 * Value checks that return the checked value.
 */
public final class Checks {

    private Checks() {
    }

    public static long checkNonNegative(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative, but was " + value);
        }
        return value;
    }
}
