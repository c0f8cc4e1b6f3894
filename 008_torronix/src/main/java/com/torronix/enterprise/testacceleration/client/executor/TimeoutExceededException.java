/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.torronix.enterprise.testacceleration.client.executor;

public class TimeoutExceededException extends RuntimeException {

    public TimeoutExceededException(String message) {
        super(message);
    }

}
