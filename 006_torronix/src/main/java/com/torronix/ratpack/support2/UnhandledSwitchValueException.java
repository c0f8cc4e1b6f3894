/*
 * Unchecked exception whose message carries the value's class name and its text. The value must be
 * non-null, because getClass is called on it.
 */
package com.torronix.ratpack.support2;

public final class UnhandledSwitchValueException extends RuntimeException {
    public UnhandledSwitchValueException(Object value) {
        super("Unhandled switch value (" + value.getClass().getName() + "): " + value);
    }
}
