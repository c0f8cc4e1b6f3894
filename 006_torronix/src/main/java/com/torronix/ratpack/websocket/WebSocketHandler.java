package com.torronix.ratpack.websocket;

/**
 * A handler for web socket lifecycle events.
 *
 * @param <T> the payload type that is made available to subsequent event handlers associated with this connection
 */
public interface WebSocketHandler<T> {

    /**
     * Called when a web socket connection is opened.
     *
     * @param session the web socket session initializing
     * @return a user defined payload that will be associated with this connection
     */
    T onOpen(WebSocketSession session) throws Exception;

    /**
     * Called when a web socket connection is closed.
     *
     * @param event a close event description
     * @see WebSocketClose#isClosed()
     * @see WebSocketClose#isClean()
     */
    void onClose(WebSocketClose<T> event) throws Exception;

    /**
     * Called when a web socket message is received.
     *
     * @param frame the inbound message
     * @see WebSocketMessage#isText()
     * @see WebSocketMessage#getText()
     * @see WebSocketMessage#getBytes()
     */
    void onMessage(WebSocketMessage<T> frame) throws Exception;

    /**
     * Called when a web socket frame is received. Does nothing by default.
     *
     * <p>
     * Prefer {@link #onMessage(WebSocketMessage)}
     * </p>
     *
     * @param frame The received web socket frame
     */
    default void onFrame(WebSocketFrame<T> frame) throws Exception {
    }

}
