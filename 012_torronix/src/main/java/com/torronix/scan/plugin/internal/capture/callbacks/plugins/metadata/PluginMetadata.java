package com.torronix.scan.plugin.internal.capture.callbacks.plugins.metadata;

import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;

/**
 * What is known of a plugin from its class: its id and version, when they can be inferred, and where
 * its code comes from.
 */
public final class PluginMetadata {

    public final String pluginId;
    public final String pluginVersion;
    public final PluginCodeSourceType_1 pluginSource;

    PluginMetadata(String pluginId, String pluginVersion, PluginCodeSourceType_1 pluginSource) {
        this.pluginId = pluginId;
        this.pluginVersion = pluginVersion;
        this.pluginSource = pluginSource;
    }
}
