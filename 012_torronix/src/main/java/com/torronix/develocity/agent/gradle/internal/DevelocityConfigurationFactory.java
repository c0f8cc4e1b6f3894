/*
 * Builds the develocity extension through the provider helper in one of two ways. Given a state
 * access, the extension wraps that access's lazy configuration and header resolver with an active
 * build scan block, so settings made here land in the same properties the state reads. Without
 * one, it gets a fresh configuration of its own and an inactive build scan block.
 */
package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.integration.DevelocityIntegrationConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.ActiveBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.InactiveBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;

/**
 * The develocity extension of a project that is not the settings target: over the state access of
 * the root build when there is one, otherwise inactive.
 */
public final class DevelocityConfigurationFactory {

    public static DevelocityConfigurationInternal create(ProviderHelper providerApi, StateAccess stateAccess, DevelocityIntegrationConfiguration integration) {
        return providerApi.createInstance(DevelocityConfigurationImpl.class,
            stateAccess.getLazyConfiguration().configuration,
            providerApi.createInstance(ActiveBuildScanConfiguration.class, stateAccess, providerApi),
            stateAccess.getUserSpecifiedHeadersResolver(),
            integration);
    }

    public static DevelocityConfigurationInternal create(ProviderHelper providerApi, DevelocityIntegrationConfiguration integration) {
        // One headers object serves as both the configuration's headers and the resolver, so
        // addHttpHeader writes where the resolver reads.
        UserSpecifiedHeaders headers = new UserSpecifiedHeaders();
        return providerApi.createInstance(DevelocityConfigurationImpl.class,
            LazyConfiguration.create(providerApi, headers).configuration,
            providerApi.createInstance(InactiveBuildScanConfiguration.class, providerApi),
            headers,
            integration);
    }

    private DevelocityConfigurationFactory() {
    }
}
