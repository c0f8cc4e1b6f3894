package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;

import javax.inject.Inject;

import org.gradle.api.provider.Property;

/**
 * Retry settings built from properties; no retries unless maxRetries is set.
 */
public class DefaultTestRetryConfiguration_5_0 implements TestRetryConfiguration {

    private final Property<Integer> maxRetries;
    private final Property<Integer> maxFailures;
    private final Property<Boolean> failOnPassedAfterRetry;
    private final Property<Boolean> deactivateRetryPlugin;

    @Inject
    public DefaultTestRetryConfiguration_5_0(ProviderApi providerApi) {
        this.maxRetries = providerApi.property(Integer.class).convention(0);
        this.maxFailures = providerApi.property(Integer.class).convention(0);
        this.failOnPassedAfterRetry = providerApi.property(Boolean.class).convention(false);
        this.deactivateRetryPlugin = providerApi.property(Boolean.class).convention(false);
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

    @Override
    public Property<Boolean> getDeactivateRetryPlugin() {
        return deactivateRetryPlugin;
    }
}
