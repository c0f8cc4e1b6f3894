package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;

import javax.inject.Inject;

/**
 * The "develocity" extension of a Test task when only test retry is configured.
 */
public class RetryOnlyDevelocityTestConfiguration implements DevelocityTestConfiguration {

    private final TestRetryConfiguration testRetry;

    @Inject
    public RetryOnlyDevelocityTestConfiguration(TestRetryConfiguration testRetry) {
        this.testRetry = testRetry;
    }

    @Override
    public TestRetryConfiguration getTestRetry() {
        return testRetry;
    }
}
