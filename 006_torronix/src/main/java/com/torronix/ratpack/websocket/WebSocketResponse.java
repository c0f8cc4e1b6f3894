package com.torronix.ratpack.websocket;

import ratpack.func.Action;

/**
 * The interface to web socket configuration.
 */
public interface WebSocketResponse<T> {

    /**
     * Set the HTTP response status code to use if the web socket handshake fails.
     *
     * @param statusCode The HTTP status code to send on handshake failure.
     * @return This configuration object
     */
    WebSocketResponse<T> withStatus(int statusCode);

    /**
     * Sets the HTTP text response to use if the web socket handshake fails.
     *
     * @param text Response text to send on handshake failure.
     * @return This configuration object
     * @see #withStatus(int)
     */
    WebSocketResponse<T> withText(String text);

    /**
     * Subscribe to all close events.
     * <p>
     * The close event will include the payload returned from the call to open.
     * </p>
     *
     * @param handler The close handler action
     * @return This configuration object
     */
    WebSocketResponse<T> onClose(Action<WebSocketClose<T>> handler);

    /**
     * Subscribe to all messages.
     * <p>
     * The message event will include the payload returned from the call to open.
     * </p>
     *
     * @param handler The message handler action
     * @return This configuration object
     */
    WebSocketResponse<T> onMessage(Action<WebSocketMessage<T>> handler);

}
