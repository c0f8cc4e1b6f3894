/*
 * Argument checks that throw on failure and otherwise return the value, so they can wrap an
 * expression inline.
 */
package com.torronix.enterprise.util;

import java.util.concurrent.Callable;

/**
 * Value checks that return the checked value.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Zero passes; with name size, -1 fails with "size must not be negative, but was -1".
     */
    public static long checkNonNegative(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative, but was " + value);
        }
        return value;
    }

    /**
     * The NullPointerException carries no message, whereas checkNotNullArgument throws
     * IllegalArgumentException naming the argument.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNullArgument(T reference, String name) {
        if (reference == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return reference;
    }

    /**
     * The message is rendered only when the check fails.
     */
    public static void checkArgument(boolean expression, Callable<Object> errorMessage) {
        // If the message callable throws, its exception text becomes the message, so the caller
        // still gets IllegalArgumentException.
        if (!expression) {
            String message;
            try {
                message = String.valueOf(errorMessage.call());
            } catch (Exception e) {
                message = "Error message could not be rendered: " + e;
            }
            throw new IllegalArgumentException(message);
        }
    }
}
