/*
 * Holds one build's pair of versions, the build tool version and the build agent version, and
 * answers compatibility questions by comparing one or both against fixed threshold constants with
 * isAtLeast, isAtMost or equals. Gradle checks usually need both the tool and the agent to reach
 * matching thresholds, while Maven checks mostly look only at the agent version against
 * MavenAgentVersions constants. Methods taking a BuildToolType choose the rule per tool and throw
 * UnhandledSwitchValueException for any type they have no case for. Both fields are final and set
 * once in the constructor, and equals and hashCode use exactly these two fields, so instances can
 * serve as map keys.
 */
package com.torronix.scan.server.compatibility;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.enterprise.version.maven.MavenAgentVersions;
import com.torronix.enterprise.version.maven.MavenVersions;
import com.torronix.enterprise.version.releases.GradleVersions;
import com.torronix.enterprise.version.releases.RecentVersions;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.support2.UnhandledSwitchValueException;

@KeepProperties
public final class BuildVersion {

    /**
     * Pairs the newest Gradle tool constant with the agent constant
     * RecentVersions.v3_8_2_prerelease, not with an agent LATEST constant as the Maven default
     * below does.
     */
    public static final BuildVersion LATEST_GRADLE = new BuildVersion(GradleVersions.LATEST, RecentVersions.v3_8_2_prerelease);
    public static final BuildVersion LATEST_MAVEN = new BuildVersion(MavenVersions.LATEST, MavenAgentVersions.LATEST);

    /**
     * Public and final, with no null check in the constructor; a null here only surfaces as a
     * NullPointerException on the first check, equals, hashCode or toString that dereferences it.
     */
    public final BuildToolVersion buildToolVersion;
    public final BuildAgentVersion buildAgentVersion;

    public BuildVersion(BuildToolVersion buildToolVersion, BuildAgentVersion buildAgentVersion) {
        this.buildToolVersion = buildToolVersion;
        this.buildAgentVersion = buildAgentVersion;
    }

    public boolean supportsAgentV1_9() {
        return buildAgentVersion.isAtLeast(RecentVersions.v1_9);
    }

    public boolean supportsToolCutoff() {
        return buildToolVersion.isAtLeast(GradleVersions.CUTOFF);
    }

    // true unless the build tool version is exactly the default one
    public boolean hasNonDefaultBuildTool() {
        return !buildToolVersion.equals(GradleVersions.DEFAULT);
    }

    public boolean hasNonDefaultBuildToolAlt() {
        return !buildToolVersion.equals(GradleVersions.DEFAULT);
    }

    public boolean supportsMavenAgentCutoff() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.CUTOFF);
    }

    /**
     * True if either side passes: any tool version other than GradleVersions.DEFAULT is enough,
     * and otherwise the agent must be at least v1_9.
     */
    public boolean hasNonDefaultToolOrAgentV1_9() {
        return !buildToolVersion.equals(GradleVersions.DEFAULT) || supportsAgentV1_9();
    }

    /**
     * This is the negation of "tool at least WRONG_RANGE_START and agent at least v1_10", so it is
     * true as soon as either version falls below its threshold.
     */
    public boolean lacksToolWrongRangeStartOrAgentV1_10() {
        return !buildToolVersion.isAtLeast(GradleVersions.WRONG_RANGE_START) || !buildAgentVersion.isAtLeast(RecentVersions.v1_10);
    }

    public boolean supportsToolWithAgent1_8AndAgentV1_9() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_8) && buildAgentVersion.isAtLeast(RecentVersions.v1_9);
    }

    public boolean supportsToolWithAgent1_8AndAgentV1_9Alt() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_8) && buildAgentVersion.isAtLeast(RecentVersions.v1_9);
    }

    public boolean supportsAgentV1_9AndToolWithAgent1_9() {
        return buildAgentVersion.isAtLeast(RecentVersions.v1_9) && buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_9);
    }

    public boolean supportsAgentV2_4AndToolWithAgent2_4() {
        return buildAgentVersion.isAtLeast(RecentVersions.v2_4) && buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_2_4);
    }

    public boolean supportsToolWithAgent2_2AndAgentV2_2() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_2_2) && buildAgentVersion.isAtLeast(RecentVersions.v2_2);
    }

    public boolean supportsAgentV2_4AndToolWithOptionalAgent2_4() {
        return buildAgentVersion.isAtLeast(RecentVersions.v2_4) && buildToolVersion.isAtLeast(GradleVersions.WITH_OPTIONAL_AGENT_2_4);
    }

    public boolean supportsToolWithOptionalAgent2_4() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_OPTIONAL_AGENT_2_4);
    }

    public boolean supportsAgentV2_1() {
        return buildAgentVersion.isAtLeast(RecentVersions.v2_1);
    }

    /**
     * Gradle needs both the tool and the agent thresholds, Maven only the agent threshold; BAZEL
     * has no case here, so it reaches the default branch and throws instead of returning false.
     */
    public boolean supportsAgent3_8Level(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_3_8) && buildAgentVersion.isAtLeast(RecentVersions.v3_8);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.MATCHING_GRADLE_AGENT_3_8);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    /**
     * The Gradle branch tests the tool version while the Maven branch tests the agent version, so
     * the two tool types are gated by different fields.
     */
    public boolean supportsTypedCutoff(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildToolVersion.isAtLeast(GradleVersions.TYPED_CUTOFF);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.TYPED_CUTOFF);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    /**
     * The Maven branch shares the MATCHING_GRADLE_AGENT_3_7 threshold with supportsAgent3_7Level
     * and supportsBuildTool, so a Maven build either passes all three or fails all three.
     */
    public boolean supportsTypedMilestone(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildToolVersion.isAtLeast(GradleVersions.TYPED_MILESTONE);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.MATCHING_GRADLE_AGENT_3_7);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    /**
     * Unlike most Gradle checks, this one looks only at the agent version and ignores the tool
     * version.
     */
    public boolean supportsAgent3_4Level(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildAgentVersion.isAtLeast(RecentVersions.v3_4);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.RANGE_START);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    public boolean supportsAgent3_7Level(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildAgentVersion.isAtLeast(RecentVersions.v3_7);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.MATCHING_GRADLE_AGENT_3_7);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    public boolean supportsToolWithAgent3_4AndAgentV3_4() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_3_4) && buildAgentVersion.isAtLeast(RecentVersions.v3_4);
    }

    public boolean supportsToolMilestone() {
        return buildToolVersion.isAtLeast(GradleVersions.MILESTONE);
    }

    public boolean supportsToolWithAgent3_4AndAgentV3_4Alt() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_3_4) && buildAgentVersion.isAtLeast(RecentVersions.v3_4);
    }

    public boolean supportsMavenAgentMilestone() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.MILESTONE);
    }

    public boolean supportsAgentV3_3_1() {
        return buildAgentVersion.isAtLeast(RecentVersions.v3_3_1);
    }

    public boolean supportsNonGradleMinimum() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.NON_GRADLE_MINIMUM);
    }

    public boolean supportsNonGradleMinimumAlt() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.NON_GRADLE_MINIMUM);
    }

    public boolean supportsNonGradleMinimumAltTwo() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.NON_GRADLE_MINIMUM);
    }

    /**
     * The agent half delegates to supportsAgentV1_14Alt; supportsBoundedRange builds on this
     * method and adds the upper tool bound.
     */
    public boolean supportsToolBoundedRangeStartAndAgentV1_14() {
        return buildToolVersion.isAtLeast(GradleVersions.BOUNDED_RANGE_START) && supportsAgentV1_14Alt();
    }

    public boolean supportsToolWithAgent1_16AndAgentV1_16() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_16) && buildAgentVersion.isAtLeast(RecentVersions.v1_16);
    }

    public boolean supportsToolWithAgent1_6AndAgentV1_6() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_6) && buildAgentVersion.isAtLeast(RecentVersions.v1_6);
    }

    public boolean supportsToolWithAgent1_8AndAgentV1_8() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_8) && buildAgentVersion.isAtLeast(RecentVersions.v1_8);
    }

    public boolean supportsToolWithAgent1_13AndAgentV1_13() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_13) && buildAgentVersion.isAtLeast(RecentVersions.v1_13);
    }

    public boolean supportsAgentV1_14() {
        return buildAgentVersion.isAtLeast(RecentVersions.v1_14);
    }

    public boolean supportsToolWithAgent1_14AndAgentV1_14() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_14) && buildAgentVersion.isAtLeast(RecentVersions.v1_14);
    }

    public boolean supportsToolWithAgent1_14AndAgentV1_14Alt() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_14) && buildAgentVersion.isAtLeast(RecentVersions.v1_14);
    }

    public boolean supportsToolWithAgent1_16AndAgentV1_16Alt() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_16) && buildAgentVersion.isAtLeast(RecentVersions.v1_16);
    }

    public boolean supportsToolWithAgent2_4AndAgentV2_4() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_2_4) && buildAgentVersion.isAtLeast(RecentVersions.v2_4);
    }

    public boolean supportsAgentV2_4() {
        return buildAgentVersion.isAtLeast(RecentVersions.v2_4);
    }

    public boolean supportsToolWithAgent1_16AndAgentV1_16AltTwo() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_16) && buildAgentVersion.isAtLeast(RecentVersions.v1_16);
    }

    public boolean supportsToolWithAgent1_16AndAgentV1_13() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_16) && buildAgentVersion.isAtLeast(RecentVersions.v1_13);
    }

    public boolean supportsAgentV1_16() {
        return buildAgentVersion.isAtLeast(RecentVersions.v1_16);
    }

    public boolean supportsToolWithAgent1_16AndAgentV1_16AltThree() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_16) && buildAgentVersion.isAtLeast(RecentVersions.v1_16);
    }

    public boolean supportsAgentV1_16Alt() {
        return buildAgentVersion.isAtLeast(RecentVersions.v1_16);
    }

    // tool version within [BOUNDED_RANGE_START, BOUNDED_RANGE_END] and agent at least 1.14
    public boolean supportsBoundedRange() {
        // Because of the && short-circuit, the upper bound is only evaluated once the lower tool
        // bound and the agent check have passed; isAtMost keeps BOUNDED_RANGE_END itself inside
        // the range.
        return supportsToolBoundedRangeStartAndAgentV1_14() && buildToolVersion.isAtMost(GradleVersions.BOUNDED_RANGE_END);
    }

    public boolean supportsAgentV3_2() {
        return buildAgentVersion.isAtLeast(RecentVersions.v3_2);
    }

    public boolean supportsAgentV1_3() {
        return buildAgentVersion.isAtLeast(RecentVersions.v1_3);
    }

    public boolean supportsToolMarker() {
        return buildToolVersion.isAtLeast(GradleVersions.MARKER);
    }

    public boolean supportsToolThreshold() {
        return buildToolVersion.isAtLeast(GradleVersions.THRESHOLD);
    }

    public boolean supportsToolThresholdAlt() {
        return buildToolVersion.isAtLeast(GradleVersions.THRESHOLD);
    }

    public boolean supportsToolMilestoneAlt() {
        return buildToolVersion.isAtLeast(GradleVersions.MILESTONE);
    }

    public boolean supportsMavenAgentMatchingGradleAgent1_8() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.MATCHING_GRADLE_AGENT_1_8);
    }

    public boolean supportsMavenAgentMatchingGradleAgent1_8Alt() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.MATCHING_GRADLE_AGENT_1_8);
    }

    public boolean supportsMavenAgentMarker() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.MARKER);
    }

    /**
     * This is the only typed check with a BAZEL case: it returns false for Bazel instead of
     * throwing, while other unlisted types still hit the default branch.
     */
    public boolean supportsAgent1_8Level(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_8) && buildAgentVersion.isAtLeast(RecentVersions.v1_8);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.MATCHING_GRADLE_AGENT_1_8);
            case BAZEL:
                return false;
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    /**
     * Gradle needs the tool at BOUNDED_RANGE_START and the agent at
     * RecentVersions.WITH_BOUNDED_RANGE_START; Maven passes with the agent at NON_GRADLE_MINIMUM
     * alone.
     */
    public boolean supportsBoundedRangeStart(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildToolVersion.isAtLeast(GradleVersions.BOUNDED_RANGE_START) && buildAgentVersion.isAtLeast(RecentVersions.WITH_BOUNDED_RANGE_START);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.NON_GRADLE_MINIMUM);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    public boolean supportsAgentV1_14Alt() {
        return buildAgentVersion.isAtLeast(RecentVersions.v1_14);
    }

    public boolean supportsAgentV3_2AndToolWithAgent3_2() {
        return buildAgentVersion.isAtLeast(RecentVersions.v3_2) && buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_3_2);
    }

    public boolean supportsToolWithAgent1_8AndAgentV1_8Alt() {
        return buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_1_8) && buildAgentVersion.isAtLeast(RecentVersions.v1_8);
    }

    // never supported for Gradle, otherwise depends on the agent version
    public boolean supportsNonGradleTool(BuildToolType buildToolType) {
        // The constant is on the left of equals, so a null buildToolType is treated as non-Gradle
        // and falls through to the agent check rather than failing; the switch-based methods would
        // throw on null.
        if (BuildToolType.GRADLE.equals(buildToolType)) {
            return false;
        }
        return buildAgentVersion.isAtLeast(MavenAgentVersions.NON_GRADLE_MINIMUM);
    }

    public boolean supportsAgentV3_3AndToolWithAgent3_2() {
        return buildAgentVersion.isAtLeast(RecentVersions.v3_3) && buildToolVersion.isAtLeast(GradleVersions.WITH_AGENT_3_2);
    }

    /**
     * Compares the tool version against MavenVersions constants rather than GradleVersions, so the
     * result is only meaningful for Maven builds.
     */
    public boolean supportsMavenCutoff() {
        return buildToolVersion.isAtLeast(MavenVersions.CUTOFF);
    }

    public boolean supportsMavenMilestone() {
        return buildToolVersion.isAtLeast(MavenVersions.MILESTONE);
    }

    // agent version within [RANGE_START, RANGE_END)
    public boolean isMavenAgentInRange() {
        // Written as "at least start and not at least end", so RANGE_START is included and
        // RANGE_END excluded; an agent exactly at RANGE_END returns false here and true from
        // supportsMavenAgentRangeEnd.
        return buildAgentVersion.isAtLeast(MavenAgentVersions.RANGE_START) && !buildAgentVersion.isAtLeast(MavenAgentVersions.RANGE_END);
    }

    public boolean supportsMavenAgentRangeEnd() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.RANGE_END);
    }

    public boolean supportsMavenAgentAlternativeMinimumOrToolMaximum() {
        // Either side is enough: a new enough agent passes regardless of the tool, and any tool up
        // to and including ALTERNATIVE_MAXIMUM passes regardless of the agent.
        return buildAgentVersion.isAtLeast(MavenAgentVersions.ALTERNATIVE_MINIMUM) || buildToolVersion.isAtMost(MavenVersions.ALTERNATIVE_MAXIMUM);
    }

    public boolean supportsAgentV3_5_2() {
        return buildAgentVersion.isAtLeast(RecentVersions.v3_5_2);
    }

    public boolean supportsAgentV3_5_2Alt() {
        return buildAgentVersion.isAtLeast(RecentVersions.v3_5_2);
    }

    public boolean supportsMavenAgentThreshold() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.THRESHOLD);
    }

    public boolean supportsMavenAgentBaseline() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.BASELINE);
    }

    // incompatible only when both the Gradle version and the plugin version fall into their wrong ranges
    public boolean isCompatibleWithGradleAndPlugin() {
        // The Gradle wrong range is half-open, [WRONG_RANGE_START, WRONG_RANGE_END), and the
        // plugin wrong range is [v1_14, v2_0), both built from an isAtLeast and a negated
        // isAtLeast.
        boolean inWrongGradleRange = this.buildToolVersion.isAtLeast(GradleVersions.WRONG_RANGE_START) && !this.buildToolVersion.isAtLeast(GradleVersions.WRONG_RANGE_END);
        boolean inWrongPluginRange = this.supportsAgentV1_14Alt() && !this.buildAgentVersion.isAtLeast(RecentVersions.v2_0);
        // By De Morgan this equals !(inWrongGradleRange && inWrongPluginRange); for example, a
        // tool inside its wrong range with an agent at v2_0 or above gives false || true, which is
        // true.
        return !inWrongGradleRange || !inWrongPluginRange;
    }

    public boolean supportsAgentV3_3() {
        return buildAgentVersion.isAtLeast(RecentVersions.v3_3);
    }

    public boolean supportsMavenAgentCheckpoint() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.CHECKPOINT);
    }

    public boolean supportsToolTypedMilestone() {
        return buildToolVersion.isAtLeast(GradleVersions.TYPED_MILESTONE);
    }

    public boolean supportsMavenAgentBenchmark() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.BENCHMARK);
    }

    public boolean supportsToolTypedMilestoneAlt() {
        return buildToolVersion.isAtLeast(GradleVersions.TYPED_MILESTONE);
    }

    // always supported for Gradle and Bazel, Maven depends on the agent version
    public boolean supportsBuildTool(BuildToolType buildToolType) {
        // GRADLE has no return of its own and falls through to the BAZEL case, so both tool types
        // return true without looking at either version.
        switch (buildToolType) {
            case GRADLE:
            case BAZEL:
                return true;
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.MATCHING_GRADLE_AGENT_3_7);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    public boolean supportsToolTypedBaseline() {
        return buildToolVersion.isAtLeast(GradleVersions.TYPED_BASELINE);
    }

    public boolean supportsTypedBaseline(BuildToolType buildToolType) {
        switch (buildToolType) {
            case GRADLE:
                return buildToolVersion.isAtLeast(GradleVersions.TYPED_BASELINE);
            case MAVEN:
                return buildAgentVersion.isAtLeast(MavenAgentVersions.TYPED_BASELINE);
            default:
                throw new UnhandledSwitchValueException(buildToolType);
        }
    }

    public boolean supportsToolTypedBaselineAlt() {
        return buildToolVersion.isAtLeast(GradleVersions.TYPED_BASELINE);
    }

    public boolean supportsMavenAgentWatermark() {
        return buildAgentVersion.isAtLeast(MavenAgentVersions.WATERMARK);
    }

    @Override
    public String toString() {
        // Uses asString on both versions, so the output shows the version strings rather than the
        // version objects' own toString.
        return "BuildVersion{" +
                "buildTool=" + buildToolVersion.asString() +
                ", buildAgent=" + buildAgentVersion.asString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison rejects null and any other type; after that both fields are
        // compared with their own equals.
        if (o == null || getClass() != o.getClass()) return false;

        BuildVersion that = (BuildVersion) o;

        if (!buildToolVersion.equals(that.buildToolVersion)) return false;
        return buildAgentVersion.equals(that.buildAgentVersion);
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with the usual 31 multiplier, over the same fields equals
        // compares, so equal instances always hash alike.
        int result = buildToolVersion.hashCode();
        result = 31 * result + buildAgentVersion.hashCode();
        return result;
    }
}
