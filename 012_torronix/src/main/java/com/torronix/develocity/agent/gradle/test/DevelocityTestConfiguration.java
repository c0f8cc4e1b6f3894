/*
 * Each block method passes the object its getter returns straight to the build script's action, at
 * once. Settings made inside a block therefore land on the same object the getter gives later.
 */
package com.torronix.develocity.agent.gradle.test;

import com.torronix.develocity.agent.gradle.internal.test.TestRetryConfiguration;

import org.gradle.api.Action;

/**
 * The "develocity" extension of a Test task:
 * {@code test { develocity { testRetry { ... }; testDistribution { ... }; predictiveTestSelection { ... } } } }.
 */
public interface DevelocityTestConfiguration {

    TestRetryConfiguration getTestRetry();

    /**
     * The action runs immediately, not at some later point in configuration.
     */
    default void testRetry(Action<? super TestRetryConfiguration> action) {
        action.execute(getTestRetry());
    }

    TestDistributionConfiguration getTestDistribution();

    default void testDistribution(Action<? super TestDistributionConfiguration> action) {
        action.execute(getTestDistribution());
    }

    PredictiveTestSelectionConfiguration getPredictiveTestSelection();

    default void predictiveTestSelection(Action<? super PredictiveTestSelectionConfiguration> action) {
        action.execute(getPredictiveTestSelection());
    }
}
