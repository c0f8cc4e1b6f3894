package com.torronix.ratpack.websocket;

import io.netty.buffer.ByteBuf;

/**
 * A web socket message.
 *
 * @param <T> the payload type
 */
public interface WebSocketMessage<T> {

    /**
     * The session this message was received on.
     */
    WebSocketSession getSession();

    /**
     * Whether the message is a text message.
     */
    boolean isText();

    /**
     * The message content as a bytes object.
     */
    ByteBuf getBytes();

    /**
     * The message as a String.
     */
    String getText();

    /**
     * A user defined payload that was returned from {@link WebSocketHandler#onOpen(WebSocketSession)}.
     */
    T getPayload();

}
