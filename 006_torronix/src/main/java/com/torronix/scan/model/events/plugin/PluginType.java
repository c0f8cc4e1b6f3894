package com.torronix.scan.model.events.plugin;

/**
 * Values of this field, as the serializers use them.
 */
public enum PluginType {
    PLUGIN,
    APPLICATION
}
