package com.torronix.develocity.agent.gradle;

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

    BuildScanConfiguration getBuildScan();

    void buildScan(Action<? super BuildScanConfiguration> action);
}
