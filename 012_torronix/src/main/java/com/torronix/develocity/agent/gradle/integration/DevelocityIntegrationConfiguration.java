package com.torronix.develocity.agent.gradle.integration;

import org.gradle.api.provider.Provider;

/**
 * Where other build agents started by this build (npm, Python) send their data.
 */
public interface DevelocityIntegrationConfiguration {

    Provider<String> getEndpoint();
}
