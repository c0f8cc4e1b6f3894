/*
 * Wraps a BuildAgentVersion so tool versions form their own type, whose typed comparisons take
 * only tool versions. Parsing, ordering, equality, hashing and printing all delegate to the
 * wrapped value.
 */
package com.torronix.enterprise.version.buildagent;

import com.torronix.enterprise.version.Versioned;

/**
 * Version of a build tool (Gradle, Maven, Bazel, sbt), compared like an agent version.
 */
public final class BuildToolVersion implements Versioned<BuildToolVersion> {

    private final BuildAgentVersion version;

    private BuildToolVersion(BuildAgentVersion version) {
        this.version = version;
    }

    public static BuildToolVersion parse(String version) {
        // Invalid text fails in BuildAgentVersion.parse with IllegalArgumentException.
        return new BuildToolVersion(BuildAgentVersion.parse(version));
    }

    @Override
    public boolean isValid() {
        return version.isValid();
    }

    /**
     * A version that names no release, which the version matchers don't hold against any range.
     */
    public boolean isUnknown() {
        // Unknown means exactly not valid, as BuildAgentVersion.isValid decides: no numeric parts,
        // or a negative one.
        return !isValid();
    }

    public BuildToolVersion majorAndMinor() {
        // Keeps only major and minor: "6.1.1" gives "6.1".
        return new BuildToolVersion(version.majorAndMinor());
    }

    public boolean isAtMost(BuildToolVersion other) {
        return compareTo(other) <= 0;
    }

    public String asString() {
        return version.asString();
    }

    public boolean isAtLeast(BuildToolVersion other) {
        return compareTo(other) >= 0;
    }

    @Override
    public int compareTo(BuildToolVersion o) {
        return version.compareTo(o.version);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BuildToolVersion && version.equals(((BuildToolVersion) o).version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
