package com.torronix.enterprise.agent.checkin;

import com.torronix.scan.agent.common.connection.ServerAddress;

/**
 * What the agent's check-in with the Develocity server gave the build cache: the server, and the
 * Edge chosen to serve the cache, if any.
 */
public final class CheckInResult {

    private final ServerAddress serverAddress;
    private final ServerAddress edgeNodeAddress;

    public CheckInResult(ServerAddress serverAddress, ServerAddress edgeNodeAddress) {
        this.serverAddress = serverAddress;
        this.edgeNodeAddress = edgeNodeAddress;
    }

    public ServerAddress getServerAddress() {
        return serverAddress;
    }

    public boolean hasEdgeNode() {
        return edgeNodeAddress != null;
    }

    public ServerAddress getEdgeNodeAddress() {
        return edgeNodeAddress;
    }
}
