/*
 * Null-tolerant equality through Objects.equals, where two nulls count as equal, and its negation.
 */
package com.torronix.enterprise.java.util;

import java.util.Objects;

public final class ObjectUtils {

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean notEqual(Object a, Object b) {
        return !areEqual(a, b);
    }

    private ObjectUtils() {
    }
}
