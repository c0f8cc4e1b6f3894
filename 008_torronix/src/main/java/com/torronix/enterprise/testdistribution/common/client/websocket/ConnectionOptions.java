package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.net.URI;
import java.time.Duration;
import java.util.function.BiConsumer;

/**
 * Where to connect, how long the handshake may take, and the headers of the upgrade request.
 */
public final class ConnectionOptions {

    private final URI uri;
    private final Duration handshakeTimeout;
    private final HeaderProvider headerProvider;

    private ConnectionOptions(URI uri, Duration handshakeTimeout, HeaderProvider headerProvider) {
        this.uri = uri;
        this.handshakeTimeout = handshakeTimeout;
        this.headerProvider = headerProvider;
    }

    public static ConnectionOptions of(URI uri, Duration handshakeTimeout, HeaderProvider headerProvider) {
        return new ConnectionOptions(uri, handshakeTimeout, headerProvider);
    }

    public URI getUri() {
        return uri;
    }

    public Duration getHandshakeTimeout() {
        return handshakeTimeout;
    }

    public HeaderProvider getHeaderProvider() {
        return headerProvider;
    }

    /**
     * Gives the headers each time a connection is opened, so they may change between attempts.
     */
    @FunctionalInterface
    public interface HeaderProvider {
        void addHeaders(BiConsumer<String, String> headers);
    }
}
