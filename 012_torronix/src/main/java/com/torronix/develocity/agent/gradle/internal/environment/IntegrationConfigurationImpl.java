/*
 * Keeps the endpoint and credentials providers it receives and returns them through the two
 * getters.
 */
package com.torronix.develocity.agent.gradle.internal.environment;

import com.torronix.develocity.agent.gradle.integration.DevelocityIntegrationConfiguration;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;

import javax.inject.Inject;

import org.gradle.api.provider.Provider;

public class IntegrationConfigurationImpl implements DevelocityIntegrationConfiguration {

    private final Provider<String> endpoint;
    private final Provider<String> credentials;

    @Inject
    public IntegrationConfigurationImpl(ProviderHelper providerApi, Provider<String> endpoint, Provider<String> credentials) {
        // The endpoint is wrapped by providerApi.forUseAtConfigTime before it is stored. The
        // credentials provider is stored exactly as passed, without that wrapping.
        this.endpoint = providerApi.forUseAtConfigTime(endpoint);
        this.credentials = credentials;
    }

    @Override
    public Provider<String> getEndpoint() {
        return endpoint;
    }

    public Provider<String> getCredentials() {
        return credentials;
    }
}
