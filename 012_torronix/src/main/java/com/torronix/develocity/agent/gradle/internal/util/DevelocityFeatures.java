package com.torronix.develocity.agent.gradle.internal.util;

import org.gradle.api.tasks.testing.Test;
import org.gradle.util.GradleVersion;

/**
 * What the running Gradle offers the test acceleration features. The versions are the Gradle
 * versions that brought each API the code uses (taken, the files give none).
 */
public final class DevelocityFeatures {

    private static final GradleVersion TEST_ACCELERATION = GradleVersion.version("7.0");
    private static final GradleVersion BUILD_SERVICES = GradleVersion.version("6.1");
    private static final GradleVersion BUILD_SRC_AS_INCLUDED_BUILD = GradleVersion.version("8.0");

    public static boolean isTestAccelerationSupported() {
        return isAtLeast(TEST_ACCELERATION);
    }

    /**
     * Shared build services and Task.usesService.
     */
    public static boolean isBuildServiceSupported() {
        return isAtLeast(BUILD_SERVICES);
    }

    /**
     * buildSrc runs as an included build of its own.
     */
    public static boolean isBuildSrcTestAccelerationSupported() {
        return isAtLeast(BUILD_SRC_AS_INCLUDED_BUILD);
    }

    /**
     * These classes are those of the Develocity plugin, not of the older build scan plugin.
     */
    public static boolean isDevelocityPlugin() {
        return true;
    }

    /**
     * Task outputs' doNotCacheIf and upToDateWhen with a reason came with the build cache.
     */
    public static boolean isTestOutputsConditionsUnsupported() {
        return !isAtLeast(GradleVersion.version("3.4"));
    }

    public static boolean isFailOnNoDiscoveredTestsSupported() {
        try {
            Test.class.getMethod("getFailOnNoDiscoveredTests");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static boolean isAtLeast(GradleVersion version) {
        return GradleVersion.current().getBaseVersion().compareTo(version) >= 0;
    }

    private DevelocityFeatures() {
    }
}
