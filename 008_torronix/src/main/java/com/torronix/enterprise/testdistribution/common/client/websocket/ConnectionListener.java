package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.java.functional.Result;

/**
 * Also told of each connection attempt that failed: with the server's answer when it refused.
 */
public interface ConnectionListener extends ClientListener {

    void onConnectionAttemptFailed(int attempt, Result<ClientConnection, Throwable> failure);
}
