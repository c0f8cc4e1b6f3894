package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import com.torronix.enterprise.testdistribution.common.client.websocket.heartbeat.PingSettings;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Opens web socket connections; closing it ends them all.
 */
public interface WebSocketClient extends AutoCloseable {

    /**
     * Completes once the handshake succeeded.
     */
    CompletableFuture<Void> connect(URI serverUrl, ClientHandler listener, PingSettings pingConfig, PingLogger pingLogger, Consumer<UpgradeRequestConfig> upgradeRequestConfigurer);

    @Override
    void close();

    boolean isClosed();
}
