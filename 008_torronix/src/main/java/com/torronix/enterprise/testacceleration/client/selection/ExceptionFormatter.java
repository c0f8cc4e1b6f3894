package com.torronix.enterprise.testacceleration.client.selection;

/**
 * The text of a failure for a message: its type and its message.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    public static String format(Throwable throwable) {
        return throwable.getMessage() == null ? throwable.getClass().getName() : throwable.getClass().getName() + ": " + throwable.getMessage();
    }
}
