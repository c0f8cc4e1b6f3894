package com.torronix.enterprise.version.maven;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;

/**
 * Maven extension releases that the server refers to.
 */
public final class MavenAgentVersions {

    public static final BuildAgentVersion v2_2 = BuildAgentVersion.parse("2.2");
    public static final BuildAgentVersion v1_0 = BuildAgentVersion.parse("1.0");

    // Derived: the newest extension version the files name (the last V1 one in Format).
    public static final BuildAgentVersion LATEST = v2_2;

    // The files fix none of these: each is the oldest extension version they name, so no version falls short of it.
    public static final BuildAgentVersion CUTOFF = v1_0;
    public static final BuildAgentVersion MILESTONE = v1_0;
    public static final BuildAgentVersion MARKER = v1_0;
    public static final BuildAgentVersion THRESHOLD = v1_0;
    public static final BuildAgentVersion BASELINE = v1_0;
    public static final BuildAgentVersion CHECKPOINT = v1_0;
    public static final BuildAgentVersion BENCHMARK = v1_0;
    public static final BuildAgentVersion WATERMARK = v1_0;
    public static final BuildAgentVersion TYPED_CUTOFF = v1_0;
    public static final BuildAgentVersion TYPED_BASELINE = v1_0;
    public static final BuildAgentVersion RANGE_START = v1_0;
    public static final BuildAgentVersion RANGE_END = v1_0;
    public static final BuildAgentVersion NON_GRADLE_MINIMUM = v1_0;
    public static final BuildAgentVersion ALTERNATIVE_MINIMUM = v1_0;
    public static final BuildAgentVersion MATCHING_GRADLE_AGENT_1_8 = v1_0;
    public static final BuildAgentVersion MATCHING_GRADLE_AGENT_3_7 = v1_0;
    public static final BuildAgentVersion MATCHING_GRADLE_AGENT_3_8 = v1_0;

    private MavenAgentVersions() {
    }
}
