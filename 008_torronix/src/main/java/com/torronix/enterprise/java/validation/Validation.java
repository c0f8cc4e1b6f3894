package com.torronix.enterprise.java.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Checks of a value's properties, collected and then thrown together: each check reads a property,
 * tests it, and names what is wrong when the test fails.
 */
public final class Validation<T> {

    private final T value;
    private final List<String> problems = new ArrayList<>();

    private Validation(T value) {
        this.value = value;
    }

    public static <T> Validation<T> of(T value) {
        return new Validation<>(value);
    }

    public <V> Validation<T> check(Function<? super T, V> property, Predicate<? super V> valid, Function<? super V, String> problem) {
        V propertyValue = property.apply(value);
        if (!valid.test(propertyValue)) {
            problems.add(problem.apply(propertyValue));
        }
        return this;
    }

    public void throwIfInvalid(Function<? super Failure, ? extends RuntimeException> exception) {
        if (!problems.isEmpty()) {
            throw exception.apply(new Failure(String.join("; ", problems)));
        }
    }

    public static final class Failure {

        private final String message;

        private Failure(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

    }

}
