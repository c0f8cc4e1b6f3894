package com.torronix.ratpack.websocket;

import io.netty.buffer.ByteBuf;

/**
 * Per-frame counterpart of WebSocketMessage, delivered to WebSocketHandler.onFrame.
 */
public interface WebSocketFrame<T> {

    /**
     * The session this frame was received on.
     */
    WebSocketSession getSession();

    /**
     * The received frame as a bytes object.
     */
    ByteBuf getBytes();

    /**
     * A user defined payload that was returned from {@link WebSocketHandler#onOpen(WebSocketSession)}.
     */
    T getPayload();

}
