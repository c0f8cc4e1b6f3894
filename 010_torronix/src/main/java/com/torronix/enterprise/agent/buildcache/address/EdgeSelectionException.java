package com.torronix.enterprise.agent.buildcache.address;

/**
 * No Edge could be chosen in time, or choosing one failed.
 */
public class EdgeSelectionException extends RuntimeException {

    public EdgeSelectionException(String message) {
        super(message);
    }

    public EdgeSelectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
