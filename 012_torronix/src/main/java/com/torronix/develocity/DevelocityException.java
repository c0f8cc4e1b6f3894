package com.torronix.develocity;

import org.slf4j.LoggerFactory;

/**
 * A user-facing failure of the Develocity plugin, such as a wrong application target.
 */
public class DevelocityException extends RuntimeException {

    public DevelocityException(String message) {
        super(message);
    }

    /**
     * Logs a failure of the plugin's own machinery; the build goes on.
     */
    public static void report(String context, Throwable error) {
        LoggerFactory.getLogger(DevelocityException.class).error("Develocity plugin failure in " + context, error);
    }

    /**
     * A user-facing failure passes through listeners unwrapped.
     */
    public static void rethrowIfDevelocityException(String context, Throwable error) {
        if (error instanceof DevelocityException) {
            throw (DevelocityException) error;
        }
    }
}
