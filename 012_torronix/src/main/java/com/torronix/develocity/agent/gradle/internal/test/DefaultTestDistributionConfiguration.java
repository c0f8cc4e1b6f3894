package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.test.TestDistributionConfiguration;

/**
 * Distribution settings as Gradle-managed properties; off, and failing without JUnit Platform,
 * unless set.
 */
public abstract class DefaultTestDistributionConfiguration implements TestDistributionConfiguration {

    public DefaultTestDistributionConfiguration() {
        getEnabled().convention(false);
        getFallbackToRegularExecutionOnMissingPrerequisites().convention(false);
    }
}
