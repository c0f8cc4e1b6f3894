/*
 * Static checks that throw standard exceptions on failure. The methods that take a value return it
 * unchanged, so a check can sit inside an assignment.
 */
package com.torronix.scan.eventmodel;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

public final class Preconditions {
    /**
     * Zero passes, while -1 throws IllegalArgumentException with a message built from the given
     * name.
     */
    public static int checkNonnegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            // Thrown with no message.
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * A null collection passes; a null element does not.
     */
    public static <C extends Collection<?>> C checkNonNullValues(C values) {
        if (values != null) {
            values.forEach(Preconditions::checkNotNull);
        }
        return values;
    }

    /**
     * A null map passes; a null value does not.
     */
    public static <M extends Map<?, ?>> M checkNonNullValues(M values) {
        if (values != null) {
            values.values().forEach(Preconditions::checkNotNull);
        }
        return values;
    }

    /**
     * The supplier is called only on failure, so the message costs nothing when the check passes;
     * String.valueOf turns a null result into the text null.
     */
    public static void checkState(boolean state, Supplier<?> message) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message.get()));
        }
    }

    /**
     * Unlike checkState, this passes the supplied string to the exception directly, so a null
     * result gives a null message.
     */
    public static void checkArgument(boolean argument, Supplier<String> message) {
        if (!argument) {
            throw new IllegalArgumentException(message.get());
        }
    }

    private Preconditions() {
    }
}
