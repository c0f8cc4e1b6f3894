package com.torronix.scan.plugin.resources;

/**
 * Anchors the plugin's own resources (/com/torronix/scan/...) to the plugin's class loader.
 */
public final class PluginResources {

    private PluginResources() {
    }
}
