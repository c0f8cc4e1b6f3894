package com.torronix.enterprise.agent.buildcache.address;

import java.net.URI;

public interface CacheAddressFallback {

    /**
     * @return true if it was possible to fallback to another Edge Node,
     * otherwise false in case that we will keep using currently active Edge node.
     */
    boolean tryFallback(URI failedCacheServerUri, Exception fallbackCauseException);

    /**
     * Tells whether this provider can switch to another cache address at all.
     */
    boolean isFallbackAvailable();
}
