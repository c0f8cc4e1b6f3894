package com.torronix.develocity;

/**
 * A user-facing failure of the Develocity plugin, such as a wrong application target.
 */
public class DevelocityException extends RuntimeException {

    public DevelocityException(String message) {
        super(message);
    }
}
