/*
 * Reports CurrentPluginVersion.get() as the plugin version that ConfigEnablement passes to
 * BuildScanConfigProvider.collect.
 */
package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.plugin.internal.meta.CurrentPluginVersion;

import org.gradle.internal.scan.config.BuildScanPluginMetadata;

final class PluginMetadata implements BuildScanPluginMetadata {

    @Override
    public final String getVersion() {
        return CurrentPluginVersion.get();
    }

}
