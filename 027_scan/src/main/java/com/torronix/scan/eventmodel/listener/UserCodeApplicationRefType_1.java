package com.torronix.scan.eventmodel.listener;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * What applied the user code: a plugin or a script. The order is not in the files; the one taken
 * lists plugins first.
 */
@PluginVersion(since = "1.16")
public enum UserCodeApplicationRefType_1 {
    PLUGIN,
    SCRIPT
}
