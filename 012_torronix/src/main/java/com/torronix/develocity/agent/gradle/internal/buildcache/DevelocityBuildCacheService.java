package com.torronix.develocity.agent.gradle.internal.buildcache;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;

import org.gradle.caching.BuildCacheService;
import org.gradle.caching.BuildCacheServiceFactory;

/**
 * The factory Gradle uses for a {@code DevelocityBuildCache}. The remote cache client is the
 * build cache's part of the plugin (008 DevelocityBuildCacheServiceFactory); until it is in the
 * build, configuring this cache type fails with this message.
 */
public class DevelocityBuildCacheService implements BuildCacheServiceFactory<DevelocityBuildCache> {

    @Override
    public BuildCacheService createBuildCacheService(DevelocityBuildCache configuration, Describer describer) {
        throw new UnsupportedOperationException("The Develocity remote build cache is not available in this version of the plugin");
    }
}
