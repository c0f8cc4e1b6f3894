/*
 * Exposes the shared integration environment unchanged as the provider for Python builds.
 */
package com.torronix.develocity.agent.gradle.internal.environment;

import com.torronix.develocity.agent.gradle.integration.PythonAgentConfiguration;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;

import org.gradle.api.provider.Provider;

class PythonEnvironmentConfiguration implements PythonAgentConfiguration {
    private final Provider<Map<String, String>> environment;

    PythonEnvironmentConfiguration(ProviderHelper providerApi, CommonIntegrationConfiguration commonIntegrationConfiguration) {
        // The method reference is wrapped in a serializable callable and evaluated lazily, on
        // every query of the provider, not once at construction.
        this.environment = providerApi.createProvider(
            (Serializable & Callable<Map<String, String>>) commonIntegrationConfiguration::environment
        );
    }

    @Override
    public Provider<Map<String, String>> getEnvironment() {
        return environment;
    }
}
