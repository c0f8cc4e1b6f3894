/*
 * Callback receiving each message that arrives on a WebSocketChannel it was added to.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

@FunctionalInterface
public interface IncomingMessageListener<T> {

    void onIncomingMessage(T message);
}
