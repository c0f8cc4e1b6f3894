package com.torronix.ratpack.websocket;

/**
 * A web socket handler that automatically closes resources when the connection is closed.
 *
 * <p>
 * Implementers should return a disposable resource from {@link #open(WebSocketSession)}. This resource will
 * be closed when the web socket is closed.
 * </p>
 */
public abstract class AbstractWebSocketHandler<T extends AutoCloseable> implements WebSocketHandler<T> {

    abstract public T open(WebSocketSession session) throws Exception;

    @Override
    public void onClose(WebSocketClose<T> event) throws Exception {
        // Closes the payload that open returned, so open must not return null.
        event.getPayload().close();
    }

    /**
     * Incoming messages are ignored unless a subclass overrides this.
     */
    @Override
    public void onMessage(WebSocketMessage<T> frame) throws Exception {
    }

    @Override
    public T onOpen(WebSocketSession session) throws Exception {
        return open(session);
    }

}
