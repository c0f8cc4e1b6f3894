/*
 * Narrows an int to a short or a long to an int, throwing ArithmeticException when the value is
 * out of range instead of keeping only the low bits.
 */
package com.torronix.enterprise.util.math;

/**
 * Narrowing casts that fail instead of wrapping around.
 */
public final class NumberCasts {

    public static short toShort(int value) {
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new ArithmeticException(value + " does not fit in a short");
        }
        return (short) value;
    }

    public static int toInt(long value) {
        return Math.toIntExact(value);
    }

    private NumberCasts() {
    }
}
