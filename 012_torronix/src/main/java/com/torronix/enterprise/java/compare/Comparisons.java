/*
 * Wraps one Comparable value so that tests against another value read as sentences built on
 * compareTo.
 */
package com.torronix.enterprise.java.compare;

/**
 * Readable comparisons of one value against others.
 */
public final class Comparisons {

    public static <T extends Comparable<? super T>> ComparableValue<T> of(T value) {
        return new ComparableValue<>(value);
    }

    public static final class ComparableValue<T extends Comparable<? super T>> {
        private final T value;

        private ComparableValue(T value) {
            this.value = value;
        }

        public boolean isAtLeast(T other) {
            // A value equal to other counts as at least other. For example, of(3).isAtLeast(3) is
            // true, while isGreaterThan(3) is false.
            return value.compareTo(other) >= 0;
        }

        public boolean isLessThan(T other) {
            return value.compareTo(other) < 0;
        }

        public boolean isGreaterThan(T other) {
            return value.compareTo(other) > 0;
        }
    }

    private Comparisons() {
    }
}
