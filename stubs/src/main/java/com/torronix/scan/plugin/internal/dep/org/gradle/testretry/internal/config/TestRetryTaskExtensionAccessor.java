/*
 * Stands in for the Gradle test-retry plugin's task extension accessor, which the plugin calls
 * under its relocated name; that plugin is served by no registry here. Only the members the
 * stand-in executer reads.
 */
package com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.config;

public interface TestRetryTaskExtensionAccessor {

    /**
     * How many times the failed tests of a run are run again; 0 or less runs them once.
     */
    int getMaxRetries();

    /**
     * Above this many failed tests in a run no retry follows; 0 or less sets no limit.
     */
    int getMaxFailures();

    /**
     * Whether a test that passed only after a retry still fails the task.
     */
    boolean getFailOnPassedAfterRetry();
}
