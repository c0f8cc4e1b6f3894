package com.torronix.scan.eventmodel.plugin;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * The source of a plugin.
 */
@PluginVersion(since = "1.0")
public enum PluginCodeSourceType_1 {

    /**
     * Distributed with Gradle distribution
     */
    @PluginVersion(since = "1.0")
    GRADLE_DISTRIBUTION,

    /**
     * Cached in the dependency cache
     */
    @PluginVersion(since = "1.0")
    DEPENDENCY_CACHE,

    /**
     * Applied inline in a build script
     */
    @PluginVersion(since = "1.0")
    BUILD_SCRIPT,

    /**
     * Sourced in the buildSrc project
     */
    @PluginVersion(since = "1.0")
    BUILD_SRC,

    /**
     * Can't determine the source of the plugin
     */
    @PluginVersion(since = "1.0")
    UNKNOWN;
}
