package com.torronix.enterprise.gradleplugin.internal.buildcache;

import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;

/**
 * The build cache type handed out by {@code gradleEnterprise.buildCache}, as opposed to a
 * {@link GradleEnterpriseBuildCache} named directly.
 */
public class ConfiguredBuildCache extends GradleEnterpriseBuildCache {
}
