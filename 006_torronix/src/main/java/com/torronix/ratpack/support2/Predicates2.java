/*
 * Ratpack predicates over Booleans, plus a wrapper that negates any predicate. The Boolean
 * predicates unbox their input, so a null input throws.
 */
package com.torronix.ratpack.support2;

import ratpack.func.Predicate;

public final class Predicates2 {
    public static Predicate<Boolean> isTrue() {
        return b -> b;
    }

    private static final Predicate<Boolean> NEGATE = b -> !b;

    public static Predicate<Boolean> isFalse() {
        return NEGATE;
    }

    public static <T> Predicate<T> negate(Predicate<T> original) {
        // Exceptions thrown by the original predicate pass through unchanged.
        return o -> !original.apply(o);
    }

    private Predicates2() {
    }
}
