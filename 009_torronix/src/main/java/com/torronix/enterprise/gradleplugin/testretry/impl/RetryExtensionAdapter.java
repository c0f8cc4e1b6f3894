/*
 * Exposes a retry extension's three settings to the retry executer as plain values, each read from
 * its property at the moment of the call.
 */
package com.torronix.enterprise.gradleplugin.testretry.impl;

import com.torronix.enterprise.gradleplugin.testretry.TestRetryExtension;
import com.torronix.scan.plugin.internal.dep.org.gradle.testretry.internal.config.TestRetryTaskExtensionAccessor;

import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.util.GradleVersion;

/**
 * Reads a retry extension for the retry executer; each value is read when asked.
 */
public final class RetryExtensionAdapter implements TestRetryTaskExtensionAccessor {

    private final ProviderFactory providers;
    private final TestRetryExtension extension;

    public RetryExtensionAdapter(ProviderFactory providers, TestRetryExtension extension, GradleVersion gradleVersion) {
        this.providers = providers;
        this.extension = extension;
    }

    @Override
    public int getMaxRetries() {
        // Reads the property at every call, so changes to the extension show up later; get fails
        // on a property without a value or convention.
        return extension.getMaxRetries().get();
    }

    @Override
    public int getMaxFailures() {
        return extension.getMaxFailures().get();
    }

    @Override
    public boolean getFailOnPassedAfterRetry() {
        return extension.getFailOnPassedAfterRetry().get();
    }

    /**
     * Wraps the getter in a provider, so the value is read only when the provider is queried.
     */
    public Provider<Boolean> failOnPassedAfterRetryProvider() {
        return providers.provider(this::getFailOnPassedAfterRetry);
    }
}
