/*
 * Serves one fixed cache address built from the request address given at construction, with no
 * fallback: both fallback methods report false, so failures never move the caller to another
 * server, and each get builds a new CacheServerAddress from the same request address.
 */
package com.torronix.enterprise.agent.buildcache.address;

import com.torronix.enterprise.agent.buildcache.model.CacheServerAddress;
import com.torronix.scan.agent.transport.http.RequestAddress;

import java.net.URI;

public class DirectCacheAddressProvider implements CacheAddressProvider {

    private final RequestAddress requestAddress;

    public DirectCacheAddressProvider(RequestAddress develocityRequestAddress) {
        this.requestAddress = develocityRequestAddress;
    }

    @Override
    public boolean tryFallback(URI failedCacheServerUri, Exception fallbackCauseException) {
        return false;
    }

    @Override
    public boolean isFallbackAvailable() {
        return false;
    }

    public CacheServerAddress resolveAddress() {
        return new CacheServerAddress(requestAddress);
    }

    @Override
    public CacheServerAddress get() {
        return resolveAddress();
    }

}
