package com.torronix.scan.plugin.internal.capture;

/**
 * A build of the build tree by its build path: ":" is the root build, others are included builds.
 */
public final class BuildPaths {

    public static final String ROOT_BUILD_PATH = ":";

    public final String buildPath;

    private BuildPaths(String buildPath) {
        this.buildPath = buildPath;
    }

    public static BuildPaths of(String buildPath) {
        return new BuildPaths(buildPath);
    }

    public static boolean isRootBuild(String buildPath) {
        return ROOT_BUILD_PATH.equals(buildPath);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BuildPaths && buildPath.equals(((BuildPaths) o).buildPath);
    }

    @Override
    public int hashCode() {
        return buildPath.hashCode();
    }

    @Override
    public String toString() {
        return buildPath;
    }
}
