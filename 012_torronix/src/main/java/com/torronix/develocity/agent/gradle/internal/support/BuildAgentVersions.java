/*
 * Builds the agent and tool version triple for the running Gradle, and keeps named Gradle
 * thresholds parsed once, when the class loads. forGradle combines the GRADLE tool type, the
 * version string reported by the given Gradle object and the agent's own version from
 * CurrentBuildAgentVersion.
 */
package com.torronix.develocity.agent.gradle.internal.support;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion;

import org.gradle.api.invocation.Gradle;

/**
 * The version of this agent with the Gradle that runs it, and the Gradle releases at which
 * {@link BuildAgentFeatures} switches features on. A feature letter counts Gradle's minor releases
 * from 3.0 on (A is 3.0, B 3.1, ..., Z the 26th release, AA the 27th).
 */
public final class BuildAgentVersions {

    /**
     * Letters skip releases that need no constant. For example, after F (3.5) the next minor
     * releases are 4.0 (G), 4.1 (H) and 4.2 (I), so J is 4.3. Counting on the same way from S
     * (5.1), 6.0 falls on Y.
     */
    public static final BuildAgentVersion VERSION_A = BuildAgentVersion.parse("3.0");
    public static final BuildAgentVersion VERSION_C = BuildAgentVersion.parse("3.2");
    public static final BuildAgentVersion VERSION_F = BuildAgentVersion.parse("3.5");
    public static final BuildAgentVersion VERSION_J = BuildAgentVersion.parse("4.3");
    public static final BuildAgentVersion VERSION_K = BuildAgentVersion.parse("4.4");
    public static final BuildAgentVersion VERSION_L = BuildAgentVersion.parse("4.5");
    public static final BuildAgentVersion VERSION_O = BuildAgentVersion.parse("4.8");
    public static final BuildAgentVersion VERSION_P = BuildAgentVersion.parse("4.9");
    public static final BuildAgentVersion VERSION_Q = BuildAgentVersion.parse("4.10");
    public static final BuildAgentVersion VERSION_S = BuildAgentVersion.parse("5.1");
    public static final BuildAgentVersion VERSION_Y = BuildAgentVersion.parse("6.0");
    public static final BuildAgentVersion VERSION_AA = BuildAgentVersion.parse("6.2");
    public static final BuildAgentVersion VERSION_AB = BuildAgentVersion.parse("6.3");
    public static final BuildAgentVersion VERSION_AC = BuildAgentVersion.parse("6.4");
    public static final BuildAgentVersion VERSION_AE = BuildAgentVersion.parse("6.6");
    public static final BuildAgentVersion VERSION_AG = BuildAgentVersion.parse("6.8");
    public static final BuildAgentVersion VERSION_AK = BuildAgentVersion.parse("7.2");
    public static final BuildAgentVersion VERSION_AM = BuildAgentVersion.parse("7.4");
    public static final BuildAgentVersion VERSION_AN = BuildAgentVersion.parse("7.5");
    public static final BuildAgentVersion VERSION_AO = BuildAgentVersion.parse("7.6");
    public static final BuildAgentVersion VERSION_AT = BuildAgentVersion.parse("8.4");
    public static final BuildAgentVersion VERSION_AW = BuildAgentVersion.parse("8.7");

    /**
     * Both version strings are parsed again on every call, and nothing is cached.
     */
    public static BuildAgentToolVersion forGradle(Gradle gradle) {
        return new BuildAgentToolVersion(
            BuildToolType.GRADLE,
            BuildToolVersion.parse(gradle.getGradleVersion()),
            BuildAgentVersion.parse(CurrentBuildAgentVersion.get())
        );
    }

    private BuildAgentVersions() {
    }
}
