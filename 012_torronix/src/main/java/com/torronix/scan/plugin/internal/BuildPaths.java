package com.torronix.scan.plugin.internal;

/**
 * Gradle's build paths: ":" is the root build, others are included builds.
 */
public final class BuildPaths {

    public static final String ROOT_BUILD_PATH = ":";

    public static boolean isRootBuild(String buildPath) {
        return ROOT_BUILD_PATH.equals(buildPath);
    }

    private BuildPaths() {
    }
}
