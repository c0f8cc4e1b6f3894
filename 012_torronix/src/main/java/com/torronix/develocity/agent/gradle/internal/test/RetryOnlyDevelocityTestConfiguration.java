/*
 * Keeps the injected retry configuration, and creates the distribution and
 * predictive-test-selection objects only when their getters are first called, through the injected
 * ObjectFactory. The predictive-test-selection object is given a state provider that has no value.
 */
package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.develocity.agent.gradle.test.PredictiveTestSelectionConfiguration;
import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;
import com.torronix.enterprise.gradleplugin.testselection.internal.DefaultPredictiveTestSelectionExtension;

import javax.inject.Inject;

import org.gradle.api.internal.provider.Providers;
import org.gradle.api.model.ObjectFactory;

/**
 * The "develocity" extension of a Test task when only test retry is configured. Its
 * testDistribution and predictiveTestSelection blocks take the settings a build script gives, but
 * nothing reads them.
 */
public class RetryOnlyDevelocityTestConfiguration implements DevelocityTestConfiguration {

    private final TestRetryConfiguration testRetry;
    private TestDistributionConfiguration testDistribution;
    private PredictiveTestSelectionConfiguration predictiveTestSelection;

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

    /**
     * The method is synchronized, so concurrent first calls create only one instance; later calls
     * return that instance.
     */
    @Override
    public synchronized TestDistributionConfiguration getTestDistribution() {
        if (testDistribution == null) {
            testDistribution = getObjectFactory().newInstance(DefaultTestDistributionConfiguration.class);
        }
        return testDistribution;
    }

    @Override
    public synchronized PredictiveTestSelectionConfiguration getPredictiveTestSelection() {
        if (predictiveTestSelection == null) {
            // Providers.notDefined yields a provider with no value, so this extension has no test
            // acceleration state to read.
            predictiveTestSelection = getObjectFactory().newInstance(DefaultPredictiveTestSelectionExtension.class,
                Providers.<StateAccess.TestAccelerationState>notDefined());
        }
        return predictiveTestSelection;
    }
}
