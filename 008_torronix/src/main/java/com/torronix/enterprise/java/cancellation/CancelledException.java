package com.torronix.enterprise.java.cancellation;

/**
 * Thrown where work notices that its cancellation token was cancelled.
 */
public class CancelledException extends RuntimeException {

    public CancelledException() {
        super("Cancelled");
    }
}
