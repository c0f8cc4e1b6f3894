package com.torronix.scan.model.plugin.type;

/**
 * Values of this field, as the serializers use them.
 */
public enum PluginType {
    PLUGIN,
    APPLICATION
}
