package com.torronix.enterprise.version.gradle;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

/**
 * Gradle versions at which the plugins' support changes.
 */
public final class GradleVersions {

    public static final BuildToolVersion GRADLE_2_0 = BuildToolVersion.parse("2.0");
    public static final BuildToolVersion GRADLE_5_0 = BuildToolVersion.parse("5.0");
    public static final BuildToolVersion GRADLE_6_0 = BuildToolVersion.parse("6.0");
    public static final BuildToolVersion LEGACY_BUILD_SCAN_PLUGIN_SUPPORT = GRADLE_2_0;
    public static final BuildToolVersion BUILD_SCAN_PLUGIN_SUPPORT = GRADLE_5_0;
    public static final BuildToolVersion GRADLE_ENTERPRISE_PLUGIN_SUPPORT = GRADLE_6_0;
    public static final BuildToolVersion MULTI_APPLICATION_SUPPORT = BuildToolVersion.parse("7.4");
    public static final BuildToolVersion LAZY_BUILD_CACHE_CONFIGURATION = BuildToolVersion.parse("8.0");

    private GradleVersions() {
    }
}
