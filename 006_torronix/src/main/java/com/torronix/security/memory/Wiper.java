package com.torronix.security.memory;

import java.util.Arrays;

/**
 * Overwrites secrets in memory once they are no longer needed.
 */
public final class Wiper {

    private Wiper() {
    }

    public static void wipeBytes(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    public static void wipeChars(char[] chars) {
        if (chars != null) {
            Arrays.fill(chars, '\0');
        }
    }
}
