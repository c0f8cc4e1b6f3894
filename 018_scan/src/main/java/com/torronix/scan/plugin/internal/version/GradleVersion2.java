/*
 * Wraps a parsed BuildAgentVersion as a Gradle version, delegating comparison, equality and
 * hashing to it. GradleVersions builds shared constants through parse, and callers such as
 * ScanEnablement gate behaviour with isAtLeast against them.
 */
package com.torronix.scan.plugin.internal.version;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;

/**
 * Represents a version of Gradle.
 */
public final class GradleVersion2 implements Comparable {

    /**
     * Equality, hashing and ordering all delegate to this BuildAgentVersion.
     */
    private final BuildAgentVersion version;

    private GradleVersion2(BuildAgentVersion version) {
        this.version = version;
    }

    public boolean isAtLeast(GradleVersion2 other) {
        return version.isAtLeast(other.version);
    }

    public boolean isAtMost(GradleVersion2 other) {
        return version.isAtMost(other.version);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so the exact-class check accepts the same objects an instanceof test
        // would.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GradleVersion2 that = (GradleVersion2) o;

        return version.equals(that.version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    public String getNumber() {
        return version.asString();
    }

    @Override
    public String toString() {
        // Uses the BuildAgentVersion's own toString, not the asString text returned by getNumber.
        return "GradleVersion{" +
            "number=" + version +
            '}';
    }

    /**
     * Any failure from BuildAgentVersion.parse is not caught here.
     */
    public static GradleVersion2 parse(String gradleVersionString) {
        return new GradleVersion2(BuildAgentVersion.parse(gradleVersionString));
    }

    /**
     * Raw Comparable, so comparing with anything other than a GradleVersion2 throws
     * ClassCastException from the cast.
     */
    public int compareTo(Object o) {
        GradleVersion2 other = (GradleVersion2) o;
        return version.compareTo(other.version);
    }

}
