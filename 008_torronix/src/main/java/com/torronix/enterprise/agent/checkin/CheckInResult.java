package com.torronix.enterprise.agent.checkin;

import com.torronix.enterprise.agent.buildcache.address.CacheAddressProvider;
import com.torronix.enterprise.agent.buildcache.model.CacheServerAddress;
import com.torronix.scan.agent.common.connection.ServerAddress;

/**
 * What the agent's check-in with the Develocity server gave the build cache: the server, and the
 * provider of the Edge that serves the cache, when the check-in named Edges. The Edge is asked
 * for on each use, so a fallback to another Edge takes effect.
 */
public final class CheckInResult {

    private final ServerAddress serverAddress;
    private final CacheAddressProvider edgeProvider;

    public CheckInResult(ServerAddress serverAddress, CacheAddressProvider edgeProvider) {
        this.serverAddress = serverAddress;
        this.edgeProvider = edgeProvider;
    }

    public ServerAddress getServerAddress() {
        return serverAddress;
    }

    /**
     * Only an Edge provider can fall back; the direct one serves the server itself.
     */
    public boolean hasEdgeNode() {
        return edgeProvider != null && edgeProvider.isFallbackAvailable();
    }

    public ServerAddress getEdgeNodeAddress() {
        CacheServerAddress address = edgeProvider.get();
        return ServerAddress.parse(address.edgeAddress).withFallback(edgeProvider);
    }
}
