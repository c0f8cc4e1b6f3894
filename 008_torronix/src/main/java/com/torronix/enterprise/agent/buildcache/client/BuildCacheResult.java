package com.torronix.enterprise.agent.buildcache.client;

/**
 * What a store did: stored or not, and the progress details to report for the store operation
 * (null when there are none).
 */
public final class BuildCacheResult {

    public final boolean stored;
    public final Object progressDetails;

    BuildCacheResult(boolean stored, Object progressDetails) {
        this.stored = stored;
        this.progressDetails = progressDetails;
    }
}
