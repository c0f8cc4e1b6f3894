/*
 * Holds parsed Gradle version constants for comparing against the running Gradle; each one is
 * parsed once, when the class loads.
 */
package com.torronix.enterprise.version.tool;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

/**
 * Gradle versions at which the plugin's support changes.
 */
public final class KnownGradleVersions {

    public static final BuildToolVersion GRADLE_2_0 = BuildToolVersion.parse("2.0");
    public static final BuildToolVersion GRADLE_5_0 = BuildToolVersion.parse("5.0");
    public static final BuildToolVersion GRADLE_6_0 = BuildToolVersion.parse("6.0");

    /**
     * Private so the class is used only through its constants.
     */
    private KnownGradleVersions() {
    }
}
