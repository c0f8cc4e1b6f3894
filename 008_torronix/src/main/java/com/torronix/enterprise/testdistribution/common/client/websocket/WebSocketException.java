package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * A frame of the connection could not be read or written.
 */
public class WebSocketException extends RuntimeException {

    public WebSocketException(Throwable cause) {
        super(cause);
    }
}
