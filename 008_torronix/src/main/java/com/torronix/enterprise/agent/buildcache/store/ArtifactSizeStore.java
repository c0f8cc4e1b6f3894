package com.torronix.enterprise.agent.buildcache.store;

/**
 * Progress details of a remote store the server refused as too large: the entry's size in bytes.
 */
public final class ArtifactSizeStore {

    public final long size;

    public ArtifactSizeStore(long size) {
        this.size = size;
    }
}
