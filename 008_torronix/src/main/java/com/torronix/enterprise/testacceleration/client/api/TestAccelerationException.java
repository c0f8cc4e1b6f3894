package com.torronix.enterprise.testacceleration.client.api;

public class TestAccelerationException extends RuntimeException {

    public TestAccelerationException(String message) {
        super(message);
    }

    public TestAccelerationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The failure itself when it is one already, else the failure as its cause.
     */
    public static TestAccelerationException wrap(Throwable failure) {
        return failure instanceof TestAccelerationException ? (TestAccelerationException) failure : new TestAccelerationException(failure.getMessage(), failure);
    }

}
