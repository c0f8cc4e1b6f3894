package com.torronix.enterprise.version.gradle;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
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

    /**
     * Reports are imported on every Gradle version the plugin supports. This and the constants
     * below are checked against the Gradle version the capture is given, a BuildAgentVersion.
     */
    public static final BuildAgentVersion JUNIT_XML_IMPORT = BuildAgentVersion.parse("6.0");
    /**
     * TaskIdentity's getBuildPath and getTaskPath, as in the Gradle API the build compiles against.
     */
    public static final BuildAgentVersion TASK_IDENTITY_BUILD_PATH = BuildAgentVersion.parse("8.10");
    public static final BuildAgentVersion TASK_IDENTITY_TASK_PATH = TASK_IDENTITY_BUILD_PATH;
    /**
     * Test display names are read from the Gradle versions the plugin is applied to in settings on.
     */
    public static final BuildAgentVersion TEST_DISPLAY_NAMES = BuildAgentVersion.parse("6.0");

    /**
     * The capture takes another path from these versions on; the versions are not in the files, the
     * ones given are those taken. From RELOCATED_LOGGING_OPERATION_DETAILS the logging progress
     * details are read under org.gradle.internal.operations.logging (Gradle 8.10 has both packages,
     * the older types extending the newer); from DEPRECATION_DOCS_VERSION deprecation notices carry
     * their documentation URL; from PROJECTS_IDENTIFIED the project structure comes from the
     * projects-identified progress instead of the load-projects result.
     */
    public static final BuildAgentVersion RELOCATED_LOGGING_OPERATION_DETAILS = BuildAgentVersion.parse("8.0");
    public static final BuildAgentVersion DEPRECATION_DOCS_VERSION = BuildAgentVersion.parse("6.6");
    public static final BuildAgentVersion PROJECTS_IDENTIFIED = BuildAgentVersion.parse("7.6");

    private GradleVersions() {
    }
}
