package com.torronix.enterprise.agent.buildcache.client;

/**
 * What a store did: the progress details to report for the store operation (null when there are
 * none).
 */
public final class BuildCacheResult {

    public final Object progressDetails;

    BuildCacheResult(Object progressDetails) {
        this.progressDetails = progressDetails;
    }
}
