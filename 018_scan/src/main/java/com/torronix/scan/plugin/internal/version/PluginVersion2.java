/*
 * Wraps a parsed VersionNumber as a plugin version, delegating equality, hashing, ordering and
 * text to it; unlike GradleVersion2 it orders through compareWith and can be normalized.
 */
package com.torronix.scan.plugin.internal.version;

import com.torronix.scan.common.version.VersionNumber;

/**
 * Represents a version of the build scan plugin.
 */
public final class PluginVersion2 implements Comparable {

    private final VersionNumber version;

    private PluginVersion2(VersionNumber version) {
        this.version = version;
    }

    public PluginVersion2 normalize() {
        // Returns a new wrapper around the normalized number rather than changing this instance's
        // field.
        return new PluginVersion2(version.normalize());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PluginVersion2 that = (PluginVersion2) o;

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
        // Prints VersionNumber's own toString, whereas getNumber uses asString.
        return "PluginVersion{" +
            "number=" + version +
            '}';
    }

    public static PluginVersion2 parse(String pluginVersionString) {
        return new PluginVersion2(VersionNumber.parse(pluginVersionString));
    }

    /**
     * Raw Comparable: a non-PluginVersion2 argument fails the cast with ClassCastException.
     */
    public int compareTo(Object o) {
        PluginVersion2 other = (PluginVersion2) o;
        return version.compareWith(other.version);
    }

}
