/*
 * Reasons tagged with the plugin version that added each one. The last three, UNKNOWN among them,
 * came with 1.12.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion(since = "1.0")
public enum ComponentSelectionReason_1 {
    @PluginVersion(since = "1.0")
    FORCED,
    @PluginVersion(since = "1.0")
    CONFLICT_RESOLUTION,
    @PluginVersion(since = "1.0")
    SELECTED_BY_RULE,
    @PluginVersion(since = "1.12")
    COMPOSITE_SUBSTITUTION,
    @PluginVersion(since = "1.12")
    CONSTRAINT,

    @PluginVersion(since = "1.12")
    UNKNOWN;
}
