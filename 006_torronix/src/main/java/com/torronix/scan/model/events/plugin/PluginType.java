package com.torronix.scan.model.events.plugin;

/**
 * Values of this field, as the serializers use them. PLUGIN, at ordinal zero, is the one constant
 * the files name; the others are not in the files.
 */
public enum PluginType {
    PLUGIN
}
