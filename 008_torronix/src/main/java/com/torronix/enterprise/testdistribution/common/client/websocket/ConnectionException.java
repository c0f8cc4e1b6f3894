package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * No connection to the broker could be made.
 */
public class ConnectionException extends RuntimeException {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
