/*
 * Receives a notice for each outcome of a connection's pings, keyed by the remote socket address,
 * including failures to send and failures to disconnect.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.net.SocketAddress;

/**
 * Told about a connection's pings.
 */
public interface PingLogger {

    void logPingSent(SocketAddress remoteAddress);

    void logPingFailure(SocketAddress remoteAddress, Throwable reason);

    void logPongReceived(SocketAddress remoteAddress);

    void logPingTimeout(SocketAddress remoteAddress);

    void logDisconnectFailure(SocketAddress remoteAddress, Throwable reason);
}
