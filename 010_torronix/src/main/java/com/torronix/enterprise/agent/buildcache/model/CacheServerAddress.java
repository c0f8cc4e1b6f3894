package com.torronix.enterprise.agent.buildcache.model;

import com.torronix.scan.agent.transport.http.RequestAddress;

/**
 * Where the build cache is: the cache endpoint, and for an Edge the Edge's own address.
 */
public final class CacheServerAddress {

    public final RequestAddress requestAddress;
    public final String edgeAddress;

    public CacheServerAddress(RequestAddress requestAddress) {
        this(requestAddress, null);
    }

    public CacheServerAddress(RequestAddress requestAddress, String edgeAddress) {
        this.requestAddress = requestAddress;
        this.edgeAddress = edgeAddress;
    }
}
