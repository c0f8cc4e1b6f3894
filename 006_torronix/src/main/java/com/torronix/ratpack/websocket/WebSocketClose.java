package com.torronix.ratpack.websocket;

/**
 * A web socket close event.
 */
public interface WebSocketClose<T> {

    /**
     * Whether the close was clean.
     */
    boolean isClean();

    /**
     * Whether the connection is closed.
     */
    boolean isClosed();

    /**
     * A user defined payload that was returned from {@link WebSocketHandler#onOpen(WebSocketSession)}.
     */
    T getPayload();

}
