/*
 * Creates the three nested configurations of a Test task's extension once, in the constructor,
 * through ProviderApi.newInstance, and returns those same instances afterwards. Test retry is
 * given the ProviderApi itself, test distribution gets no arguments, and predictive test selection
 * gets the test acceleration state provider.
 */
package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionConfiguration;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;
import com.torronix.enterprise.gradleplugin.testselection.internal.DefaultPredictiveTestSelectionExtension;

import javax.inject.Inject;

import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;

/**
 * The "develocity" extension of a Test task with test retry, test distribution and predictive test
 * selection.
 */
public class DefaultDevelocityTestConfiguration implements DevelocityTestConfigurationInternal {

    private final TestRetryConfiguration testRetry;
    private final TestDistributionConfiguration testDistribution;
    private final PredictiveTestSelectionConfiguration predictiveTestSelection;

    @Inject
    public DefaultDevelocityTestConfiguration(Test test, ProviderApi providerApi, Provider<StateAccess.TestAccelerationState> stateAccess) {
        this.testRetry = providerApi.newInstance(DefaultTestRetryConfiguration_5_0.class, providerApi);
        this.testDistribution = providerApi.newInstance(DefaultTestDistributionConfiguration.class);
        // The state is handed over as a provider and is not read here, so building this extension
        // does not need the state to have a value yet.
        this.predictiveTestSelection = providerApi.newInstance(DefaultPredictiveTestSelectionExtension.class, stateAccess);
    }

    @Override
    public TestRetryConfiguration getTestRetry() {
        return testRetry;
    }

    @Override
    public TestDistributionConfiguration getTestDistribution() {
        return testDistribution;
    }

    @Override
    public PredictiveTestSelectionConfiguration getPredictiveTestSelection() {
        return predictiveTestSelection;
    }
}
