package com.torronix.enterprise.gradleplugin;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;

/**
 * The remote build cache configuration type under the {@code gradleEnterprise} name: the same
 * server cache as {@link DevelocityBuildCache}, served by the factory registered for that type.
 */
public class GradleEnterpriseBuildCache extends DevelocityBuildCache {
}
