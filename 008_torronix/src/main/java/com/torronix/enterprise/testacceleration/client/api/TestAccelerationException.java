package com.torronix.enterprise.testacceleration.client.api;

public class TestAccelerationException extends RuntimeException {

    public TestAccelerationException(String message) {
        super(message);
    }

    public TestAccelerationException(String message, Throwable cause) {
        super(message, cause);
    }

}
