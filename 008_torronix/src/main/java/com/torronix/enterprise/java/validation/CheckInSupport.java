package com.torronix.enterprise.java.validation;

import java.util.function.Consumer;

/**
 * Runs a check on a value, which throws when the value is not valid, and hands the value back.
 */
public final class CheckInSupport {

    private CheckInSupport() {
    }

    public static <T> T validate(T value, Consumer<? super T> check) {
        check.accept(value);
        return value;
    }
}
