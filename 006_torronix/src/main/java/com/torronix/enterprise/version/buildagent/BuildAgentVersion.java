/*
 * Splits a dotted version with an optional dash suffix into numeric parts and suffix text once, at
 * construction, and keeps the original text for printing. compareTo drives equality and the
 * isAtLeast and isAtMost checks, so "3.8" and "3.8.0" are equal yet print differently.
 */
package com.torronix.enterprise.version.buildagent;

import com.torronix.enterprise.version.Versioned;

import java.util.Arrays;

/**
 * Version of a build agent (plugin or extension), such as "3.8.1". Numeric parts compare in order;
 * missing parts count as 0, and a suffix such as "-rc-1" sorts before the plain release.
 */
public final class BuildAgentVersion implements Versioned<BuildAgentVersion> {

    private final String version;
    private final int[] parts;
    private final String suffix;

    private BuildAgentVersion(String version) {
        this.version = version;
        int dash = version.indexOf('-');
        // Only the first dash splits: "3.8.1-rc-1" gives numbers "3.8.1" and suffix "rc-1".
        String numbers = dash < 0 ? version : version.substring(0, dash);
        this.suffix = dash < 0 ? "" : version.substring(dash + 1);
        this.parts = Arrays.stream(numbers.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    public static BuildAgentVersion parse(String version) {
        try {
            return new BuildAgentVersion(version);
        } catch (RuntimeException e) {
            // Any parse failure, such as a non-numeric part or a null input, surfaces as
            // IllegalArgumentException naming the text.
            throw new IllegalArgumentException("Invalid version: " + version, e);
        }
    }

    @Override
    public boolean isValid() {
        return parts.length > 0 && Arrays.stream(parts).allMatch(p -> p >= 0);
    }

    public String asString() {
        return version;
    }

    public BuildAgentVersion majorAndMinor() {
        // Drops patch and suffix and fills missing parts: "3" becomes "3.0", "3.8.1-rc-1" becomes
        // "3.8".
        return parse(part(0) + "." + part(1));
    }

    public boolean isAtLeast(BuildAgentVersion other) {
        return compareTo(other) >= 0;
    }

    public boolean isAtMost(BuildAgentVersion other) {
        return compareTo(other) <= 0;
    }

    private int part(int i) {
        return i < parts.length ? parts[i] : 0;
    }

    @Override
    public int compareTo(BuildAgentVersion o) {
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            int c = Integer.compare(part(i), o.part(i));
            if (c != 0) {
                return c;
            }
        }
        // When the numbers tie, a version without a suffix sorts after one with a suffix, so
        // "3.8-rc-1" is below "3.8"; two suffixes compare as plain strings.
        if (suffix.isEmpty() || o.suffix.isEmpty()) {
            return Boolean.compare(suffix.isEmpty(), o.suffix.isEmpty());
        }
        return suffix.compareTo(o.suffix);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BuildAgentVersion && compareTo((BuildAgentVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        // Uses only the first three parts, which equal versions always share, so "1.0" and "1.0.0"
        // hash alike.
        return majorAndMinorHash() * 31 + part(2);
    }

    private int majorAndMinorHash() {
        return part(0) * 31 + part(1);
    }

    @Override
    public String toString() {
        return version;
    }
}
