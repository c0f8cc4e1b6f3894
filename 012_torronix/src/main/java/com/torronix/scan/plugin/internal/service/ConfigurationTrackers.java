/*
 * Builds ConfigurationInputTracker instances from Gradle's required services. The class holds only
 * the static method, and the private constructor blocks instances.
 */
package com.torronix.scan.plugin.internal.service;

import java.util.function.Supplier;

import org.gradle.internal.enterprise.GradleEnterprisePluginRequiredServices;

public final class ConfigurationTrackers {

    public static ConfigurationInputTracker fromRequiredServices(GradleEnterprisePluginRequiredServices requiredServices) {
        return new ConfigurationInputTracker() {
            @Override
            public <T> T withConfigurationInputTrackingDisabled(Supplier<T> action) {
                // The unsafe configuration service is looked up on every call, not once when the
                // tracker is created.
                return requiredServices.getUnsafeConfigurationService().withConfigurationInputTrackingDisabled(action);
            }
        };
    }

    private ConfigurationTrackers() {
    }
}
