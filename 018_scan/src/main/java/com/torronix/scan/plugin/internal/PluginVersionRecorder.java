/*
 * Adds a version to the registry's set only when the reported class is BuildScanPlugin,
 * substituting "unknown-version" for null. Reports for other classes are ignored, and duplicate
 * versions collapse in the set.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.BuildScanPlugin;

public final class PluginVersionRecorder {
    private PluginVersionRegistry registry;

    public void record(String pluginClass, String pluginVersion) {
        if (pluginClass.equals(BuildScanPlugin.class.getName())) {
            registry.versions.add(pluginVersion != null ? pluginVersion : "unknown-version");
        }
    }

    PluginVersionRecorder(PluginVersionRegistry registry) {
        this.registry = registry;
    }
}
