/*
 * Static checks that either throw or return their input unchanged, plus helpers that copy or wrap
 * byte arrays, lists and maps for value classes. Several methods are aliases that delegate to one
 * another. Copy helpers take a snapshot first, while the unmodifiable helpers wrap the caller's
 * collection and still reflect later changes to it. Every copy or wrap helper returns null for
 * null input.
 */
package com.torronix.enterprise.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Argument and state checks, and the defensive copies that value classes make of what they are given.
 * The copies keep null as null; callers that need a value check it themselves.
 */
public final class Preconditions2 {

    private Preconditions2() {
    }

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T checkNotNull(T value, String name) {
        return Objects.requireNonNull(value, name);
    }

    /**
     * The supplier is called only when value is null; String.valueOf turns a null message into the
     * text "null".
     */
    public static <T> T checkNotNull(T value, Supplier<?> message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message.get()));
        }
        return value;
    }

    public static <T> T notNull(T value) {
        return checkNotNull(value);
    }

    public static <T> T nonNull(T value) {
        return checkNotNull(value);
    }

    public static void checkArgument(boolean condition, Supplier<?> message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message.get()));
        }
    }

    public static void checkState(boolean condition, Supplier<?> message) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message.get()));
        }
    }

    /**
     * An alias of checkState, so it throws IllegalStateException, not IllegalArgumentException.
     */
    public static void check(boolean condition, Supplier<?> message) {
        checkState(condition, message);
    }

    /**
     * Objects.equals treats two nulls as equal; expected 3 and actual 4 give "Expected 3 but was
     * 4".
     */
    public static void checkEquals(Object actual, Object expected) {
        if (!Objects.equals(actual, expected)) {
            throw new IllegalStateException("Expected " + expected + " but was " + actual);
        }
    }

    public static void checkNull(Object value) {
        if (value != null) {
            throw new IllegalStateException("Expected null but was " + value);
        }
    }

    public static int checkInt(int value, String name) {
        return value;
    }

    public static String checkString(String value, String name) {
        return value;
    }

    public static <T> T checkOptional(T value, String name) {
        return value;
    }

    /**
     * Fails on a null list or on its first null element with a NullPointerException that has no
     * message; the list itself is returned, not copied.
     */
    public static <T> List<T> checkNotNullValue(List<T> values) {
        checkNotNull(values);
        for (T value : values) {
            checkNotNull(value);
        }
        return values;
    }

    /**
     * clone makes a shallow copy, so later writes to the caller's array do not show in the result.
     */
    public static byte[] copyBytes(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    /**
     * Copies into a new ArrayList before wrapping, so the result keeps the contents as they were
     * at the call and rejects mutation.
     */
    public static <T> List<T> copyList(List<T> list) {
        return list == null ? null : Collections.unmodifiableList(new ArrayList<>(list));
    }

    public static <T> List<T> toList(List<T> list) {
        return copyList(list);
    }

    public static <T> List<T> immutableList(List<T> list) {
        return copyList(list);
    }

    public static <T> List<T> unmodifiableList(List<T> list) {
        // Wraps without copying: the result is read-only but shows changes made through the
        // original list.
        return list == null ? null : Collections.unmodifiableList(list);
    }

    public static <T> List<T> unmodifiable(List<T> list) {
        return unmodifiableList(list);
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<K, V> map) {
        // A read-only view as well, so changes through the original map remain visible.
        return map == null ? null : Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        return unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> toMap(Map<K, V> map) {
        // The LinkedHashMap snapshot keeps the source map's iteration order.
        return map == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }
}
