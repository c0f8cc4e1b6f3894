package com.torronix.enterprise.java.errors;

/**
 * Errors for a switch over an enum that meets a constant it does not handle.
 */
public final class EnumErrors {

    private EnumErrors() {
    }

    public static IllegalStateException unexpectedValue(Enum<?> value) {
        return new IllegalStateException("Unexpected value: " + value);
    }
}
