package com.torronix.enterprise.agent.buildcache.address;

/**
 * Progress of the cache operation whose failure made the cache fall back to another Edge: the Edge
 * now used.
 */
public final class EdgeFallbackProgressDetails {

    public final String edgeAddress;
    public final String edgeId;

    public EdgeFallbackProgressDetails(String edgeAddress, String edgeId) {
        this.edgeAddress = edgeAddress;
        this.edgeId = edgeId;
    }
}
