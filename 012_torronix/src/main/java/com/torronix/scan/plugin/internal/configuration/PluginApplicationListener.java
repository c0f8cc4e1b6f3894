package com.torronix.scan.plugin.internal.configuration;

import com.torronix.scan.eventmodel.PluginApplicationStarted_1_0;

/**
 * Told of each plugin applied in the root build, before its event is written.
 */
public interface PluginApplicationListener {
    void onPluginApplied(PluginApplicationStarted_1_0 pluginApplication);
}
