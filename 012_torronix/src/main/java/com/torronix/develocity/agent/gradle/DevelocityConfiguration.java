package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;

import org.gradle.api.Action;
import org.gradle.api.provider.Property;

/**
 * The {@code develocity} extension: the server the build talks to and its build scan settings.
 */
public interface DevelocityConfiguration {

    Property<String> getServer();

    Property<String> getAccessKey();

    Property<Boolean> getAllowUntrustedServer();

    /**
     * Held: nothing sends it to the server.
     */
    Property<String> getProjectId();

    /**
     * Whether the build cache asks the server at check-in which Edges serve it.
     */
    Property<Boolean> getEdgeDiscovery();

    BuildScanConfiguration getBuildScan();

    /**
     * The remote cache type to name in {@code buildCache { remote(develocity.buildCache) { … } }}.
     */
    Class<? extends DevelocityBuildCache> getBuildCache();

    void buildScan(Action<? super BuildScanConfiguration> action);

    /**
     * A header sent with every request to the server.
     */
    void addHttpHeader(String name, String value);
}
