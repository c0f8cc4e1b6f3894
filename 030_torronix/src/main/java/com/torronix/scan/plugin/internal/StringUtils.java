/*
 * Tells in one call whether a string is null or empty.
 */
package com.torronix.scan.plugin.internal;

public final class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private StringUtils() {
    }
}
