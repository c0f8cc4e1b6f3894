/*
 * Returns the build agent version by reading a bundled text resource through this class's class
 * loader, using a short description.
 */
package com.torronix.buildagent.internal.meta;

public final class CurrentBuildAgentVersion {
    private static final String VERSION_FILE = "com.torronix.buildagent.version.txt";
    private static final String VERSION_FILE_DESCRIPTION = "Version file";

    public static String get() {
        return ResourceText.read(CurrentBuildAgentVersion.class.getClassLoader(), VERSION_FILE, VERSION_FILE_DESCRIPTION);
    }

    /**
     * Private constructor so the class cannot be instantiated.
     */
    private CurrentBuildAgentVersion() {
    }
}
