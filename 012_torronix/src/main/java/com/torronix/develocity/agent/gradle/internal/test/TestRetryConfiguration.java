package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.enterprise.gradleplugin.testretry.TestRetryExtension;

import org.gradle.api.provider.Property;

/**
 * The testRetry block of a Test task's "develocity" extension: the retry settings, and whether a
 * separately applied test retry plugin is turned off for the task.
 */
public interface TestRetryConfiguration extends TestRetryExtension {

    Property<Boolean> getDeactivateRetryPlugin();
}
