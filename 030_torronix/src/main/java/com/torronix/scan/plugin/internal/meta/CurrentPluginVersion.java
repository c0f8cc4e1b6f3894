/*
 * Supplies the plugin's version string by reading a text resource, located through this class's
 * own class loader, on each call.
 */
package com.torronix.scan.plugin.internal.meta;

public final class CurrentPluginVersion {
    private static final String VERSION_FILE_NAME = "com.torronix.scan.version.txt";
    private static final String VERSION_FILE_DESCRIPTION = "Version file";

    public static String get() {
        return ResourceFiles.readText(CurrentPluginVersion.class.getClassLoader(), VERSION_FILE_NAME, VERSION_FILE_DESCRIPTION);
    }

    /**
     * The private constructor prevents instantiation, so the static lookup is the only entry
     * point.
     */
    private CurrentPluginVersion() {}

}
