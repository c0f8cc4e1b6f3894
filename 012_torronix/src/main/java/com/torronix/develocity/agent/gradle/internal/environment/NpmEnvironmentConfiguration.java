/*
 * Builds the environment variables for npm builds: the shared integration environment plus a
 * NODE_OPTIONS entry that preloads the agent module.
 */
package com.torronix.develocity.agent.gradle.internal.environment;

import com.torronix.develocity.agent.gradle.integration.NpmAgentConfiguration;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;

import org.gradle.api.provider.Provider;

public class NpmEnvironmentConfiguration implements NpmAgentConfiguration {

    private final Provider<Map<String, String>> environment;

    NpmEnvironmentConfiguration(ProviderHelper providerApi, CommonIntegrationConfiguration commonIntegrationConfiguration) {
        this.environment = providerApi.createProvider(
            (Serializable & Callable<Map<String, String>>) () -> {
                // The callable runs on each query of the provider, so the shared environment is
                // fetched and NODE_OPTIONS is put again every time; put replaces any NODE_OPTIONS
                // value already in the map.
                Map<String, String> environment = commonIntegrationConfiguration.environment();
                environment.put("NODE_OPTIONS", "-r @gradle/develocity-agent/preload");
                return environment;
            }
        );
    }

    @Override
    public Provider<Map<String, String>> getEnvironment() {
        return environment;
    }

}
