/*
 * Outcome of one connection attempt, built only through its two factories. SUCCESS comes with a
 * null server answer, and FAILURE with whatever answer is passed in, so callers check the status
 * before reading the answer.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * How a connection attempt ended: connected, or refused by the server.
 */
public final class ConnectResult {

    public enum Status {
        SUCCESS,
        FAILURE
    }

    private final Status status;
    private final ClientConnection clientConnection;

    private ConnectResult(Status status, ClientConnection clientConnection) {
        this.status = status;
        this.clientConnection = clientConnection;
    }

    public static ConnectResult success() {
        return new ConnectResult(Status.SUCCESS, null);
    }

    /**
     * The server answer is stored without a null check.
     */
    public static ConnectResult failure(ClientConnection clientConnection) {
        return new ConnectResult(Status.FAILURE, clientConnection);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The server's answer; null on success.
     */
    public ClientConnection getClientConnection() {
        return clientConnection;
    }
}
