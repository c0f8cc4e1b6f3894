/*
 * Answers feature questions by comparing the running Gradle release against fixed build agent
 * version constants. The version is parsed once, when the class initializes, and every comparison
 * method reads that cached value through getVersionChecker. Most checks are inclusive lower
 * bounds; a few are strict bounds or a half-open range, and three ignore the version and instead
 * test whether a Gradle class can be loaded. ProviderHelper calls several of these checks to pick
 * between newer provider API methods and callable-based fallbacks.
 */
package com.torronix.develocity.agent.gradle.internal.support;

import com.torronix.enterprise.java.compare.Comparisons;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentVersions;

import org.gradle.util.GradleVersion;

// Feature checks against the build agent version derived from the running Gradle version.
public class BuildAgentFeatures {

    /**
     * Uses the base version, which drops pre-release qualifiers, so a release candidate of 8.5
     * compares the same as 8.5 itself.
     */
    private static final Comparisons.ComparableValue<BuildAgentVersion> buildAgentVersion = Comparisons.of(BuildAgentVersion.parse(GradleVersion.current().getBaseVersion().getVersion()));

    /**
     * Public so callers can refer to the version that supportsPrimaryFeature tests against.
     */
    public static final BuildAgentVersion baseFeatureVersion = BuildAgentVersions.VERSION_AW;

    /**
     * Only supportsVersionCo compares against this.
     */
    private static final BuildAgentVersion fallbackFeatureVersion = BuildAgentVersions.VERSION_AO;

    public static boolean supportsPrimaryFeature() {
        return getVersionChecker().isAtLeast(baseFeatureVersion);
    }

    public static boolean supportsVersionAo() {
        return getVersionChecker().isLessThan(BuildAgentVersions.VERSION_AO);
    }

    /**
     * Inclusive bound, so for any running version exactly one of this and supportsVersionAo
     * returns true.
     */
    public static boolean supportsVersionAoStrict() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AO);
    }

    /**
     * Strict comparison: running exactly VERSION_AN returns false.
     */
    public static boolean supportsVersionAn() {
        return getVersionChecker().isGreaterThan(BuildAgentVersions.VERSION_AN);
    }

    public static boolean supportsVersionAm() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AM);
    }

    public static boolean supportsVersionAmAlt() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AM);
    }

    /**
     * ProviderHelper.gradlePropertyBoolean branches on this check.
     */
    public static boolean supportsVersionAk() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AK);
    }

    /**
     * Same check as supportsVersionAm; ProviderHelper.systemProperty uses this one to choose
     * providerFactory.systemProperty over the instrumented read.
     */
    public static boolean supportsVersionAmSecond() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AM);
    }

    public static boolean supportsVersionAg() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AG);
    }

    public static boolean supportsVersionAc() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AC);
    }

    public static boolean supportsVersionAa() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AA);
    }

    public static boolean supportsVersionAaAlt() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AA);
    }

    public static boolean supportsVersionP() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_P);
    }

    public static boolean supportsVersionF() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_F);
    }

    public static boolean supportsVersionQ() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_Q);
    }

    public static boolean supportsVersionC() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_C);
    }

    public static boolean supportsVersionJ() {
        return getVersionChecker().isLessThan(BuildAgentVersions.VERSION_J);
    }

    public static boolean supportsVersionY() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_Y);
    }

    public static boolean supportsVersionK() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_K);
    }

    public static boolean supportsVersionA() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_A);
    }

    /**
     * Same as {@link #supportsVersionQ}
     */
    public static boolean supportsVersionQAlt() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_Q);
    }

    public static boolean supportsVersionO() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_O);
    }

    /**
     * Same as {@link #supportsVersionA}
     */
    public static boolean supportsVersionAAlt() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_A);
    }

    public static boolean supportsVersionL() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_L);
    }

    /**
     * Same as {@link #supportsVersionL}
     */
    public static boolean supportsVersionLAlt() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_L);
    }

    /**
     * Same as {@link #supportsVersionAk}
     */
    static boolean supportsVersionAkAlt() {
        // Package-private; ProviderHelper.mapOrCompute branches on it.
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AK);
    }

    public static boolean supportsVersionAt() {
        // From this bound on, ProviderHelper.firstPresentOrFallback and orValue use
        // Provider.orElse directly.
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AT);
    }

    public static boolean supportsVersionCo() {
        return getVersionChecker().isAtLeast(fallbackFeatureVersion);
    }

    public static boolean supportsVersionAB() {
        // ProviderHelper uses this bound to choose convention over set for properties.
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AB);
    }

    public static boolean supportsVersionS() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_S);
    }

    // At least the ae version, but still below the F version.
    public static boolean supportsVersionAeAndF() {
        // Half-open range: VERSION_AE itself counts, VERSION_F does not;
        // ProviderHelper.forUseAtConfigTime calls forUseAtConfigurationTime only inside it.
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AE)
            && getVersionChecker().isLessThan(BuildAgentVersions.VERSION_F);
    }

    public static boolean supportsVersionAwAlt() {
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AW);
    }

    /**
     * The develocity extension is added to the root project of every build of the tree.
     */
    public static boolean supportsProjectExtension() {
        // Same bound as baseFeatureVersion and supportsVersionAwAlt.
        return getVersionChecker().isAtLeast(BuildAgentVersions.VERSION_AW);
    }

    /**
     * Gradle offers the service that reads configuration inputs without tracking them.
     */
    public static boolean supportsConfigurationInputTracking() {
        try {
            // Class.forName here uses this class's own loader and initializes the class if found,
            // so the answer depends on what that loader can see; the check matches isPresent.
            Class.forName("org.gradle.internal.enterprise.DevelocityPluginUnsafeConfigurationService");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Gradle offers file system snapshots to plugins ({@code SnapshottingService}).
     */
    public static boolean supportsSnapshottingService() {
        return isPresent("org.gradle.internal.snapshot.SnapshottingService");
    }

    /**
     * Gradle has the file hasher that test acceleration hashes input files with otherwise.
     */
    public static boolean supportsDefaultFileHasher() {
        return isPresent("org.gradle.internal.hash.DefaultFileHasher");
    }

    /**
     * Returns false only on ClassNotFoundException; the lookup runs again on every call, with no
     * caching.
     */
    private static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the value computed at class initialization, the same instance on every call.
     */
    public static Comparisons.ComparableValue<BuildAgentVersion> getVersionChecker() {
        return buildAgentVersion;
    }
}
