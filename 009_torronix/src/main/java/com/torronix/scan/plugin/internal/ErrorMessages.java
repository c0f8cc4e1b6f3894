package com.torronix.scan.plugin.internal;

public final class ErrorMessages {

    public static String format(String... lines) {
        return Exceptions.multilineMessage(lines);
    }

    private ErrorMessages() {
    }
}
