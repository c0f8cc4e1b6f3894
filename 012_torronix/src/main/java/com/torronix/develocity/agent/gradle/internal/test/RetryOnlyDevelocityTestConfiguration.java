package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;

import javax.inject.Inject;

import org.gradle.api.model.ObjectFactory;

/**
 * The "develocity" extension of a Test task when only test retry is configured. Its
 * testDistribution block takes the settings a build script gives, but nothing reads them.
 */
public class RetryOnlyDevelocityTestConfiguration implements DevelocityTestConfiguration {

    private final TestRetryConfiguration testRetry;
    private TestDistributionConfiguration testDistribution;

    @Inject
    public RetryOnlyDevelocityTestConfiguration(TestRetryConfiguration testRetry) {
        this.testRetry = testRetry;
    }

    @Inject
    protected ObjectFactory getObjectFactory() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TestRetryConfiguration getTestRetry() {
        return testRetry;
    }

    @Override
    public synchronized TestDistributionConfiguration getTestDistribution() {
        if (testDistribution == null) {
            testDistribution = getObjectFactory().newInstance(DefaultTestDistributionConfiguration.class);
        }
        return testDistribution;
    }
}
