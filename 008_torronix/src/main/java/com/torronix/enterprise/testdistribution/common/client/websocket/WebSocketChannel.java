package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.util.concurrent.CompletableFuture;

/**
 * One channel of a connection: sends messages and hands the received ones to its listeners.
 */
public interface WebSocketChannel<T> {

    void addListener(IncomingMessageListener<? super T> listener);

    void removeListener(IncomingMessageListener<? super T> listener);

    CompletableFuture<Void> send(T message);

    void close();
}
