/*
 * Returns the plugin version as the first line of a fixed-name text resource, found through this
 * class's own class loader.
 */
package com.torronix.scan.plugin.internal.meta;

public final class CurrentPluginVersion {
    public static String get() {
        return ResourceTextReader.readResourceLine(CurrentPluginVersion.class.getClassLoader(), META_FILE, "Version file");
    }

    private CurrentPluginVersion() {}

    private static final String META_FILE = "com.torronix.scan.version.txt";
}
