package com.torronix.develocity.agent.gradle.buildcache;

import org.gradle.caching.configuration.AbstractBuildCache;

/**
 * The remote build cache configuration type of the Develocity server.
 */
public class DevelocityBuildCache extends AbstractBuildCache {

    private String server;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
