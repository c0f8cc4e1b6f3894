/*
 * Implements the develocity extension as a thin view: each property getter returns the Property
 * held in the wrapped configuration itself, so every extension built over the same configuration
 * reads and writes the same values. The build scan block, header resolver and integration are
 * fixed at construction.
 */
package com.torronix.develocity.agent.gradle.internal;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.develocity.agent.gradle.internal.cache.DevelocityBuildCacheConfiguration;
import com.torronix.develocity.agent.gradle.integration.DevelocityIntegrationConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;

public class DevelocityConfigurationImpl implements DevelocityConfigurationInternal {

    private final LazyConfiguration.Configuration configuration;
    private final BuildScanConfigurationInternal buildScan;
    private final UserSpecifiedHeadersResolver headersResolver;
    private final DevelocityIntegrationConfiguration integration;

    /**
     * Gradle's instance creation calls this; the factory passes its createInstance arguments in
     * this parameter order.
     */
    @Inject
    public DevelocityConfigurationImpl(
        LazyConfiguration.Configuration configuration,
        BuildScanConfigurationInternal buildScan,
        UserSpecifiedHeadersResolver headersResolver,
        DevelocityIntegrationConfiguration integration
    ) {
        this.configuration = configuration;
        this.buildScan = buildScan;
        this.headersResolver = headersResolver;
        this.integration = integration;
    }

    @Override
    public Property<String> getServer() {
        return configuration.server;
    }

    @Override
    public Property<String> getAccessKey() {
        return configuration.accessKey;
    }

    @Override
    public Property<Boolean> getAllowUntrustedServer() {
        return configuration.allowUntrustedServer;
    }

    @Override
    public Property<String> getProjectId() {
        return configuration.projectId;
    }

    @Override
    public Property<Boolean> getEdgeDiscovery() {
        return configuration.edgeDiscovery;
    }

    @Override
    public Class<? extends DevelocityBuildCache> getBuildCache() {
        // A class, not an instance: the user names it in a remote cache block and Gradle creates
        // the cache configuration from it.
        return DevelocityBuildCacheConfiguration.class;
    }

    @Override
    public BuildScanConfigurationInternal getBuildScan() {
        return buildScan;
    }

    @Override
    public void buildScan(Action<? super BuildScanConfiguration> action) {
        // Runs the action at once on the same object getBuildScan returns, so its changes show on
        // the next read.
        action.execute(buildScan);
    }

    @Override
    public void addHttpHeader(String name, String value) {
        // Adds to the header set of the wrapped configuration, which every extension over that
        // configuration shares.
        configuration.headers.add(name, value);
    }

    /**
     * Not on the public interface; callers need this implementation type to reach the integration
     * settings.
     */
    public DevelocityIntegrationConfiguration getIntegration() {
        return integration;
    }
}
