package com.torronix.scan.plugin.internal.service;

/**
 * Gives the plugin service once Gradle has created it.
 */
@FunctionalInterface
public interface PluginServiceSupplier {
    PluginService get();
}
