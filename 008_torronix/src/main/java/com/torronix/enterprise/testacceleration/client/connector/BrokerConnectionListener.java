package com.torronix.enterprise.testacceleration.client.connector;

/**
 * Told when the build's connection to the broker comes (after the given number of failed attempts),
 * goes, or fails.
 */
public interface BrokerConnectionListener {

    void onConnected(BrokerConnection brokerConnection, long failedConnectionNumber);

    void onError(Throwable cause);

    void onDisconnected();

}
