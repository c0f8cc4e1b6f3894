/*
 * Returns the agent's version, read by ResourceReader as the first line of a classpath resource
 * found through this class's loader.
 */
package com.torronix.scan.plugin.internal.meta;

/**
 * Provides access to the version of this Build Agent.
 */
public final class CurrentBuildAgentVersion {

    private static final String resourcePath = "com.torronix.scan.plugin.internal.meta.buildAgentVersion.txt";
    private static final String fileDescription = "Version file";

    public static String get() {
        return ResourceReader.read(CurrentBuildAgentVersion.class.getClassLoader(), resourcePath, fileDescription);
    }

    private CurrentBuildAgentVersion() {
    }

}
