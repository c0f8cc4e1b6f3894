package com.torronix.scan.plugin.internal.service;

/**
 * Gives the plugin service once Gradle has created it.
 */
@FunctionalInterface
public interface PluginServiceSupplier {
    PluginService get();

    /**
     * False while Gradle has not created the service yet.
     */
    default boolean isAvailable() {
        return true;
    }
}
