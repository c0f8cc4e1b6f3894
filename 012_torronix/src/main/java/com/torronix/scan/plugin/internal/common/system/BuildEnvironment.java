/*
 * Reads the os.name system property once, when the class loads, and answers whether it names
 * Windows.
 */
package com.torronix.scan.plugin.internal.common.system;

import java.util.Locale;

/**
 * The operating system the build runs on.
 */
public final class BuildEnvironment {

    /**
     * A missing property reads as empty, so isWindows then gives false.
     */
    private static final BuildEnvironment INSTANCE = new BuildEnvironment(System.getProperty("os.name", ""));

    private final String osName;

    BuildEnvironment(String osName) {
        this.osName = osName;
    }

    public static BuildEnvironment getInstance() {
        return INSTANCE;
    }

    public boolean isWindows() {
        return osName.toLowerCase(Locale.ROOT).contains("windows");
    }
}
