package com.torronix.scan.plugin.internal.meta;

/**
 * Provides access to the default Build Scan Service URL.
 */
public final class DefaultServerUrl {

    private static final String resourcePath = "com.torronix.scan.default-url.txt";
    private static final String fileDescription = "Default URL file";

    /**
     * Returns the first line of the bundled URL resource, loaded through this class's class
     * loader.
     */
    public static String get() {
        return ResourceReader.read(DefaultServerUrl.class.getClassLoader(), resourcePath, fileDescription);
    }

    private DefaultServerUrl() {
    }

}
