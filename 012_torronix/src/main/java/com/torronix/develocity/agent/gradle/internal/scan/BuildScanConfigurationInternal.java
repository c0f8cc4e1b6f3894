package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;

import org.gradle.api.provider.Property;

public interface BuildScanConfigurationInternal extends BuildScanConfiguration {

    /**
     * Set once the plugin (rather than a legacy plugin) registered this configuration.
     */
    Property<Boolean> getDevelocityPluginApplied();
}
