package com.torronix.scan.eventmodel;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            // Thrown without a message. The non-null argument is returned so callers can check and
            // assign in one expression.
            throw new NullPointerException();
        }
        return reference;
    }

    private Preconditions() {
    }
}
