package com.torronix.develocity.agent.gradle.internal.cache;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;

/**
 * The cache type {@code develocity.buildCache} names; it keeps the configuration the factory
 * finalized for it.
 */
public class DevelocityBuildCacheConfiguration extends DevelocityBuildCache {

    transient FinalizedBuildCacheConfig finalizedConfig;
}
