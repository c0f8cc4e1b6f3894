/*
 * Enumerates five code-source kinds, ending with UNKNOWN.
 */
package com.torronix.scan.eventmodel.plugin;

import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion
public enum PluginCodeSourceType_1  {

    @PluginVersion
    GRADLE_DISTRIBUTION,

    @PluginVersion
    DEPENDENCY_CACHE,

    @PluginVersion
    BUILD_SCRIPT,

    @PluginVersion
    BUILD_SRC,

    @PluginVersion
    UNKNOWN;

    // Returns a fresh copy of all constants.
    public static PluginCodeSourceType_1[] copyValues() {
        // Because the array is cloned, a caller may reorder or overwrite the result without
        // affecting any other caller's array.
        return values().clone();
    }

}
