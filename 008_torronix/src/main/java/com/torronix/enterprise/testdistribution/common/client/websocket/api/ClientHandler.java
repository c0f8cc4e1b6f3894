package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import com.torronix.enterprise.java.functional.Result;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/**
 * Told what happens on one web socket connection. The content suppliers are valid only during
 * the call.
 */
public interface ClientHandler {

    void onConnected(Connection connection);

    /**
     * The connection ended after its handshake.
     */
    void onDisconnected();

    /**
     * The handshake failed: a value when the server refused the upgrade, else the error.
     */
    void onFailure(Result<HandshakeRejectedEvent, Throwable> failure);

    void onBinary(Supplier<ByteBuffer> content);

    default void onPong(Supplier<ByteBuffer> content) {
    }

    void onError(Throwable cause);

    void onClose(int statusCode, String reason);
}
