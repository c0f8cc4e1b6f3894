/*
 * Follows the same pattern for build agent versions: twelve parsed constants, an unmodifiable list
 * of them running from 2.2.2 down to 1.1, and a marker for the current one. All state is static
 * and final, and the private constructor leaves only these fields to read.
 */
package com.torronix.enterprise.version.releases;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LegacyVersions {

    public static final BuildAgentVersion v2_2_2 = BuildAgentVersion.parse("2.2.2");
    public static final BuildAgentVersion v2_2_1 = BuildAgentVersion.parse("2.2.1");
    public static final BuildAgentVersion v2_2 = BuildAgentVersion.parse("2.2");
    public static final BuildAgentVersion v2_1_1 = BuildAgentVersion.parse("2.1.1");
    public static final BuildAgentVersion v2_1 = BuildAgentVersion.parse("2.1");
    public static final BuildAgentVersion v2_0_2 = BuildAgentVersion.parse("2.0.2");
    public static final BuildAgentVersion v2_0_1 = BuildAgentVersion.parse("2.0.1");
    public static final BuildAgentVersion v2_0 = BuildAgentVersion.parse("2.0");
    public static final BuildAgentVersion v1_3_3 = BuildAgentVersion.parse("1.3.3");
    public static final BuildAgentVersion v1_3 = BuildAgentVersion.parse("1.3");
    public static final BuildAgentVersion v1_2 = BuildAgentVersion.parse("1.2");
    public static final BuildAgentVersion v1_1 = BuildAgentVersion.parse("1.1");

    /**
     * Keeps the declaration order, newest first. Arrays.asList fixes the size, and the
     * unmodifiable wrapper also blocks set, so any change to the list throws
     * UnsupportedOperationException.
     */
    public static final List<BuildAgentVersion> allVersions = Collections.unmodifiableList(Arrays.asList(
        v2_2_2,
        v2_2_1,
        v2_2,
        v2_1_1,
        v2_1,
        v2_0_2,
        v2_0_1,
        v2_0,
        v1_3_3,
        v1_3,
        v1_2,
        v1_1));

    /**
     * Names v2_2, the third list entry, so 2.2.2 and 2.2.1 sit above the current version in
     * allVersions.
     */
    public static final BuildAgentVersion currentVersion = v2_2;

    private LegacyVersions() {}

}
