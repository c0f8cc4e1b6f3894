/*
 * Holds the retry settings in Gradle properties whose conventions are zero retries, zero max
 * failures and false for failing on a pass after retry. Gradle injects the ObjectFactory into the
 * public constructor, which creates the three properties and hands them to the protected one.
 */
package com.torronix.enterprise.gradleplugin.testretry.impl;

import com.torronix.enterprise.gradleplugin.testretry.TestRetryExtension;

import javax.inject.Inject;

import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;

/**
 * No retries unless maxRetries is set.
 */
public class DefaultTestRetryExtension implements TestRetryExtension {

    private final Property<Integer> maxRetries;
    private final Property<Integer> maxFailures;
    private final Property<Boolean> failOnPassedAfterRetry;

    @Inject
    public DefaultTestRetryExtension(ObjectFactory objects) {
        this(objects.property(Integer.class), objects.property(Integer.class), objects.property(Boolean.class));
    }

    protected DefaultTestRetryExtension(Property<Integer> maxRetries, Property<Integer> maxFailures, Property<Boolean> failOnPassedAfterRetry) {
        // convention returns the same property and applies only while nothing is set, so a value
        // set in the build overrides 0.
        this.maxRetries = maxRetries.convention(0);
        this.maxFailures = maxFailures.convention(0);
        this.failOnPassedAfterRetry = failOnPassedAfterRetry.convention(false);
    }

    @Override
    public Property<Integer> getMaxRetries() {
        return maxRetries;
    }

    @Override
    public Property<Integer> getMaxFailures() {
        return maxFailures;
    }

    @Override
    public Property<Boolean> getFailOnPassedAfterRetry() {
        return failOnPassedAfterRetry;
    }
}
