/*
 * Supplies the retry extension's three settings as new ProviderApi properties, two Integer and one
 * Boolean, and adds a deactivate-retry-plugin switch that defaults to false.
 */
package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.enterprise.gradleplugin.testretry.impl.DefaultTestRetryExtension;

import javax.inject.Inject;

import org.gradle.api.provider.Property;

/**
 * Retry settings built from properties; no retries unless maxRetries is set.
 */
public class DefaultTestRetryConfiguration_5_0 extends DefaultTestRetryExtension implements TestRetryConfiguration {

    private final Property<Boolean> deactivateRetryPlugin;

    @Inject
    public DefaultTestRetryConfiguration_5_0(ProviderApi providerApi) {
        // No convention is set on these three properties, and the order in which they are passed
        // is the order the superclass constructor receives them.
        super(providerApi.property(Integer.class), providerApi.property(Integer.class), providerApi.property(Boolean.class));
        this.deactivateRetryPlugin = providerApi.property(Boolean.class).convention(false);
    }

    @Override
    public Property<Boolean> getDeactivateRetryPlugin() {
        return deactivateRetryPlugin;
    }
}
