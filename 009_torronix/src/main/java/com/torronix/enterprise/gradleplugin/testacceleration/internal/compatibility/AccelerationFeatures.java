package com.torronix.enterprise.gradleplugin.testacceleration.internal.compatibility;

import org.gradle.util.GradleVersion;

/**
 * Checks of the running Gradle version for the test acceleration settings. The thresholds are the
 * Gradle releases that brought each API (the files don't give them).
 */
public final class AccelerationFeatures {

    private static final GradleVersion CURRENT = GradleVersion.current().getBaseVersion();

    private AccelerationFeatures() {
    }

    /**
     * {@code ProviderFactory.systemProperty}.
     */
    public static boolean supportsSystemPropertyProviders() {
        return isAtLeast("6.1");
    }

    /**
     * {@code ProviderFactory.gradleProperty}.
     */
    public static boolean supportsGradlePropertyProviders() {
        return isAtLeast("6.2");
    }

    /**
     * Input file properties that ignore directories.
     */
    public static boolean supportsDirectorySensitivity() {
        return isAtLeast("6.8");
    }

    /**
     * Input file properties that normalize line endings.
     */
    public static boolean supportsLineEndingSensitivity() {
        return isAtLeast("7.2");
    }

    /**
     * Before 7.2 the task inputs' fingerprints do not carry their normalization attributes.
     */
    public static boolean normalizationAttributesUnavailable() {
        return !isAtLeast("7.2");
    }

    private static boolean isAtLeast(String version) {
        return CURRENT.compareTo(GradleVersion.version(version)) >= 0;
    }
}
