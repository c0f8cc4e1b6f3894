package com.torronix.enterprise.util.number;

/**
 * Int conversions used by the scan format.
 */
public final class IntUtils {

    /**
     * Zig-zag form: small values of either sign stay small, so they fit the short the writers use.
     */
    public static int encode(int value) {
        return (value << 1) ^ (value >> 31);
    }

    public static int decode(int value) {
        return (value >>> 1) ^ -(value & 1);
    }

    public static short toUnsignedShort(int value) {
        if (value < 0 || value > 0xFFFF) {
            throw new IllegalArgumentException(value + " is not an unsigned short");
        }
        return (short) value;
    }

    public static int toNonNegativeInt(long value) {
        if (value < 0 || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " is not a non-negative int");
        }
        return (int) value;
    }

    private IntUtils() {
    }
}
