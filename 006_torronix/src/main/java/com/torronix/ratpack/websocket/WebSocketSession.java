package com.torronix.ratpack.websocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

import ratpack.api.NonBlocking;

/**
 * Abstracts operations available on a web socket request.
 *
 * @see WebSocketHandler
 */
public interface WebSocketSession {

    /**
     * Whether the socket connection is open
     */
    boolean isOpen();

    /**
     * Close the connection.
     */
    @NonBlocking
    void close();

    /**
     * Close the connection with the given <code>status</code> and <code>reason</code>
     */
    @NonBlocking
    void closeWithReason(int status, String reason);

    /**
     * Sends the given text to the client.
     */
    @NonBlocking
    @Deprecated
    void sendText(String text);

    /**
     * Sends the given bytes to the client.
     */
    @NonBlocking
    @Deprecated
    void sendBinary(ByteBuf bytes);

    /**
     * Sends the given text to the client.
     */
    @NonBlocking
    void send(String text);

    /**
     * Sends the given bytes to the client.
     */
    @NonBlocking
    void sendBytes(ByteBuf bytes);

    /**
     * Sends the given frame to the client.
     */
    @NonBlocking
    void sendFrame(ByteBuf frame);

    /**
     * The underlying netty channel
     */
    Channel channel();

}
