package com.torronix.enterprise.version.releases;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

/**
 * Gradle versions that BuildVersion compares the build tool version of a scan against.
 */
public final class GradleVersions {

    // Derived: the newest Gradle version of the plugin's version table (VERSION_6_8 in scan.plugin.internal.version).
    public static final BuildToolVersion LATEST = BuildToolVersion.parse("6.8");
    // Derived: the plugin's default Gradle version (defaultVersion in scan.plugin.internal.versions).
    public static final BuildToolVersion DEFAULT = BuildToolVersion.parse("6.1.1");

    // The files fix none of these: each is the oldest Gradle version they name, so no version falls short of it.
    public static final BuildToolVersion CUTOFF = BuildToolVersion.parse("2.0");
    public static final BuildToolVersion MILESTONE = CUTOFF;
    public static final BuildToolVersion MARKER = CUTOFF;
    public static final BuildToolVersion THRESHOLD = CUTOFF;
    public static final BuildToolVersion TYPED_CUTOFF = CUTOFF;
    public static final BuildToolVersion TYPED_MILESTONE = CUTOFF;
    public static final BuildToolVersion TYPED_BASELINE = CUTOFF;
    public static final BuildToolVersion WRONG_RANGE_START = CUTOFF;
    public static final BuildToolVersion WRONG_RANGE_END = CUTOFF;
    public static final BuildToolVersion BOUNDED_RANGE_START = CUTOFF;
    public static final BuildToolVersion BOUNDED_RANGE_END = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_1_6 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_1_8 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_1_9 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_1_13 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_1_14 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_1_16 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_2_2 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_2_4 = CUTOFF;
    public static final BuildToolVersion WITH_OPTIONAL_AGENT_2_4 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_3_2 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_3_4 = CUTOFF;
    public static final BuildToolVersion WITH_AGENT_3_8 = CUTOFF;

    private GradleVersions() {
    }
}
