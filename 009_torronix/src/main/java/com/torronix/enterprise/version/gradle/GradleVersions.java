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

    /**
     * Task capture takes another path from these versions on; the versions are not in the files, the
     * ones given are those taken. From CONFIGURATION_CACHE_LOAD tasks realized while the configuration
     * cache is loaded are not recorded; from SKIP_REASON_MESSAGE a task's result carries the message
     * telling why it was skipped; from ORIGIN_BUILD_CACHE_KEY_BYTES the cache key of the build its
     * outcome came from.
     */
    public static final BuildAgentVersion CONFIGURATION_CACHE_LOAD = BuildAgentVersion.parse("7.5");
    public static final BuildAgentVersion SKIP_REASON_MESSAGE = BuildAgentVersion.parse("7.6");
    public static final BuildAgentVersion ORIGIN_BUILD_CACHE_KEY_BYTES = BuildAgentVersion.parse("8.0");

    /**
     * From PLANNED_TRANSFORM_OUTCOMES a planned transform step's outcome is that of its executions;
     * the version is not in the files, the one given is that taken (the Gradle API the build
     * compiles against, 8.10, has it).
     */
    public static final BuildAgentVersion PLANNED_TRANSFORM_OUTCOMES = BuildAgentVersion.parse("8.6");

    /**
     * From CONFIGURATION_CACHE_EXCEPTION_VERSION the configuration cache's store and load finish
     * with their result and failure; the version is not in the files, the one given is that taken
     * (the Gradle API the build compiles against, 8.10, has both results).
     */
    public static final BuildAgentVersion CONFIGURATION_CACHE_EXCEPTION_VERSION = BuildAgentVersion.parse("8.1");

    /**
     * From TASK_PLAN a task graph calculation's planned tasks are recorded, from EXECUTION_PLAN its
     * planned nodes (tasks and transform steps); the versions are not in the files, the ones given
     * are those taken (the Gradle API the build compiles against, 8.10, has both).
     */
    public static final BuildAgentVersion TASK_PLAN = BuildAgentVersion.parse("6.1");
    public static final BuildAgentVersion EXECUTION_PLAN = BuildAgentVersion.parse("8.1");

    /**
     * The remote build cache capture picks the cache operations it keeps by these versions; the
     * versions are not in the files, the ones given are those taken. From
     * OPERATION_PREDICATE_MIN_VERSION the operations within a task's or a planned transform step's
     * execution are kept (Gradle 8.10, the API the build compiles against, has the planned step
     * operation and no longer the CaptureStateBeforeExecutionStep operation the older predicate
     * looks up by name); from CAPTURE_STATE_STEP_MIN_VERSION those of task executions outside that
     * step; before it, those of task executions.
     */
    public static final BuildAgentVersion OPERATION_PREDICATE_MIN_VERSION = BuildAgentVersion.parse("8.0");
    public static final BuildAgentVersion CAPTURE_STATE_STEP_MIN_VERSION = BuildAgentVersion.parse("7.0");

    /**
     * Gradle runs collection callbacks in build operations naming the application that registered
     * them from this version on; the version is not in the files, the one given is that taken (the
     * collection callback data's first Gradle version).
     */
    public static final BuildAgentVersion USER_CODE_OPERATIONS = BuildAgentVersion.parse("5.1");

    private GradleVersions() {
    }
}
