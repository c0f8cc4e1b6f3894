package com.torronix.enterprise.java.function;

import java.util.function.Function;

/**
 * Runs a check that answers with a Boolean; no answer counts as false.
 */
public final class CheckInSupport {

    private CheckInSupport() {
    }

    public static <T> boolean check(T value, Function<T, Boolean> check) {
        return Boolean.TRUE.equals(check.apply(value));
    }
}
