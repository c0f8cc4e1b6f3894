package com.torronix.scan.eventmodel.deprecation;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * What a deprecated usage is attributed to. PLUGIN, at ordinal zero, is the one constant the files
 * name; the format writes the constant by its ordinal.
 */
@PluginVersion(since = "2.2")
public enum DeprecatedUsageOwnerRefType_1 {
    PLUGIN
}
