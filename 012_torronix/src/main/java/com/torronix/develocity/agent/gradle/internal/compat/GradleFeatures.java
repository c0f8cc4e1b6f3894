package com.torronix.develocity.agent.gradle.internal.compat;

import org.gradle.util.GradleVersion;

/**
 * What the running Gradle offers the plugin's tasks.
 */
public final class GradleFeatures {

    /**
     * The diagnostic tasks are managed-property tasks marked with DisableCachingByDefault, which
     * came with Gradle 7.3.
     */
    public static boolean supportsDiagnosticTasks() {
        return GradleVersion.current().getBaseVersion().compareTo(GradleVersion.version("7.3")) >= 0;
    }

    private GradleFeatures() {
    }
}
