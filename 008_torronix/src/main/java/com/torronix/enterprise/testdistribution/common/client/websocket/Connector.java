package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

/**
 * Connects a listener to the broker's web socket.
 */
public interface Connector<L extends ClientListener> {

    CompletableFuture<ConnectResult> connect(L listener);

    boolean isOpen();

    URI getUri();
}
