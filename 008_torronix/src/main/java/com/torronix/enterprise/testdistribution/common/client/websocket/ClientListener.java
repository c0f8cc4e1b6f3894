package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * Told when a connection to the broker comes and goes.
 */
public interface ClientListener {

    void onConnected(ConnectionInfo connection);

    void onDisconnected();

    void onError(Throwable cause);
}
