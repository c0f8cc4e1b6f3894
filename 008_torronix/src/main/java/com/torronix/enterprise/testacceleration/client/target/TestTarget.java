/*
 * Identifies a test target by two strings, its project coordinates and its target path. It gives
 * the target value semantics, so a target can key maps and sets.
 */
package com.torronix.enterprise.testacceleration.client.target;

import java.util.Objects;

/**
 * A test target: the project's coordinates and the target's path in it (e.g. ":app" and ":test").
 */
public final class TestTarget {

    private final String projectCoordinates;
    private final String targetPath;

    private TestTarget(String projectCoordinates, String targetPath) {
        this.projectCoordinates = projectCoordinates;
        this.targetPath = targetPath;
    }

    public static TestTarget of(String projectCoordinates, String targetPath) {
        return new TestTarget(projectCoordinates, targetPath);
    }

    public String projectCoordinates() {
        return projectCoordinates;
    }

    public String targetPath() {
        return targetPath;
    }

    @Override
    public boolean equals(Object o) {
        // Calls equals on the other target's fields, so comparing against a target built with null
        // strings throws NullPointerException. hashCode stays consistent with this by hashing the
        // same two fields.
        return o instanceof TestTarget && ((TestTarget) o).projectCoordinates.equals(projectCoordinates) && ((TestTarget) o).targetPath.equals(targetPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectCoordinates, targetPath);
    }

    @Override
    public String toString() {
        return projectCoordinates + " " + targetPath;
    }
}
