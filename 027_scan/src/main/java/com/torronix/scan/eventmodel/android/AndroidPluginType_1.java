package com.torronix.scan.eventmodel.android;

import com.torronix.scan.eventmodel.PluginVersion;

/**
 * Each constant has its own since version, so later additions can be marked separately.
 */
@PluginVersion(since = "1.0")
public enum AndroidPluginType_1 {
    @PluginVersion(since = "1.0")
    APPLICATION, // identifies AGP <code>com.android.application</code> plugin
    @PluginVersion(since = "1.0")
    LIBRARY // identifies AGP <code>com.android.library</code> plugin
}
