package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;

import javax.inject.Inject;

import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

/**
 * The "develocity" extension of a Test task with test retry and test distribution.
 */
public class DefaultDevelocityTestConfiguration implements DevelocityTestConfigurationInternal {

    private final TestRetryConfiguration testRetry;
    private final TestDistributionConfiguration testDistribution;

    @Inject
    public DefaultDevelocityTestConfiguration(Test test, ProviderApi providerApi, Provider<StateAccess.TestAccelerationState> stateAccess) {
        this.testRetry = providerApi.newInstance(DefaultTestRetryConfiguration_5_0.class, providerApi);
        this.testDistribution = providerApi.newInstance(DefaultTestDistributionConfiguration.class);
    }

    @Override
    public TestRetryConfiguration getTestRetry() {
        return testRetry;
    }

    @Override
    public TestDistributionConfiguration getTestDistribution() {
        return testDistribution;
    }
}
