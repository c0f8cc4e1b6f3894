package com.torronix.enterprise.gradleplugin;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.develocity.agent.gradle.internal.cache.DevelocityBuildCacheConfiguration;

/**
 * The remote build cache configuration type under the {@code gradleEnterprise} name: the same
 * server cache as {@link DevelocityBuildCache}, served by the factory registered for that type,
 * which keeps its finalized configuration on it as on {@code develocity.buildCache}'s type.
 */
public class GradleEnterpriseBuildCache extends DevelocityBuildCacheConfiguration {
}
