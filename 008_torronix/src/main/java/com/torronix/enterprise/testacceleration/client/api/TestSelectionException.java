package com.torronix.enterprise.testacceleration.client.api;

/**
 * An answer of the Predictive Test Selection server that the client cannot use.
 */
public class TestSelectionException extends RuntimeException {

    public TestSelectionException(String message) {
        super(message);
    }
}
