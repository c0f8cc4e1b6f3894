/*
 * Operations on an open web socket connection. Binary and ping frames are sent by handing over a
 * MessageProducer that writes their content, and each send returns a future.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;

/**
 * An open web socket connection.
 */
public interface Connection {

    CompletableFuture<Void> sendBinary(MessageProducer message);

    CompletableFuture<Void> sendPing(MessageProducer message);

    void flush();

    boolean isActive();

    void close();

    /**
     * Writes one frame's content.
     */
    @FunctionalInterface
    interface MessageProducer {
        void produce(OutputStream output) throws IOException;
    }
}
