/*
 * Keeps 69 build agent versions, each parsed from a literal when the class is initialised. Of
 * these, 68 go into allVersions in descending order from 3.8.1 to 1.0. Separate fields mark the
 * current and previous releases, a prerelease build that is kept out of the list, and the start
 * value for bounded ranges. Every member is static and final, so callers only read the fields and
 * the list.
 */
package com.torronix.enterprise.version.releases;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class RecentVersions {

    /**
     * Heads allVersions and is also currentVersion, so these places all name the same newest
     * release.
     */
    public static final BuildAgentVersion v3_8_1 = BuildAgentVersion.parse("3.8.1");
    public static final BuildAgentVersion v3_8 = BuildAgentVersion.parse("3.8");
    public static final BuildAgentVersion v3_7_2 = BuildAgentVersion.parse("3.7.2");
    public static final BuildAgentVersion v3_7_1 = BuildAgentVersion.parse("3.7.1");
    public static final BuildAgentVersion v3_7 = BuildAgentVersion.parse("3.7");
    public static final BuildAgentVersion v3_6_4 = BuildAgentVersion.parse("3.6.4");
    public static final BuildAgentVersion v3_6_3 = BuildAgentVersion.parse("3.6.3");
    public static final BuildAgentVersion v3_6_2 = BuildAgentVersion.parse("3.6.2");
    public static final BuildAgentVersion v3_6_1 = BuildAgentVersion.parse("3.6.1");
    /**
     * Each minor line is listed from its highest patch down to its bare two-part form; for
     * example, 3.6.4, 3.6.3, 3.6.2 and 3.6.1 come before 3.6. The list repeats this same order.
     */
    public static final BuildAgentVersion v3_6 = BuildAgentVersion.parse("3.6");
    public static final BuildAgentVersion v3_5_2 = BuildAgentVersion.parse("3.5.2");
    public static final BuildAgentVersion v3_5_1 = BuildAgentVersion.parse("3.5.1");
    public static final BuildAgentVersion v3_5 = BuildAgentVersion.parse("3.5");
    public static final BuildAgentVersion v3_4_1 = BuildAgentVersion.parse("3.4.1");
    public static final BuildAgentVersion v3_4 = BuildAgentVersion.parse("3.4");
    public static final BuildAgentVersion v3_3_4 = BuildAgentVersion.parse("3.3.4");
    public static final BuildAgentVersion v3_3_3 = BuildAgentVersion.parse("3.3.3");
    public static final BuildAgentVersion v3_3_2 = BuildAgentVersion.parse("3.3.2");
    public static final BuildAgentVersion v3_3_1 = BuildAgentVersion.parse("3.3.1");
    public static final BuildAgentVersion v3_3 = BuildAgentVersion.parse("3.3");
    public static final BuildAgentVersion v3_2_1 = BuildAgentVersion.parse("3.2.1");
    public static final BuildAgentVersion v3_2 = BuildAgentVersion.parse("3.2");
    public static final BuildAgentVersion v3_1_1 = BuildAgentVersion.parse("3.1.1");
    public static final BuildAgentVersion v3_1 = BuildAgentVersion.parse("3.1");
    /**
     * 3.0 is the last of the 25 entries in the 3.x block. The ten 2.x fields come next, both here
     * and in the list.
     */
    public static final BuildAgentVersion v3_0 = BuildAgentVersion.parse("3.0");

    // 2.x versions

    public static final BuildAgentVersion v2_4_2 = BuildAgentVersion.parse("2.4.2");
    public static final BuildAgentVersion v2_4_1 = BuildAgentVersion.parse("2.4.1");
    public static final BuildAgentVersion v2_4 = BuildAgentVersion.parse("2.4");

    public static final BuildAgentVersion v2_3 = BuildAgentVersion.parse("2.3");

    public static final BuildAgentVersion v2_2_1 = BuildAgentVersion.parse("2.2.1");
    /**
     * Uses the same literal as LegacyVersions.v2_2 but is parsed separately here as a field of
     * this class.
     */
    public static final BuildAgentVersion v2_2 = BuildAgentVersion.parse("2.2");

    public static final BuildAgentVersion v2_1 = BuildAgentVersion.parse("2.1");

    public static final BuildAgentVersion v2_0_2 = BuildAgentVersion.parse("2.0.2");
    public static final BuildAgentVersion v2_0_1 = BuildAgentVersion.parse("2.0.1");
    public static final BuildAgentVersion v2_0 = BuildAgentVersion.parse("2.0");

    // 1.x versions

    public static final BuildAgentVersion v1_16 = BuildAgentVersion.parse("1.16");

    /**
     * The 1.x block holds 33 versions, from 1.16 down to 1.0. The minor numbers run as integers,
     * so 1.16 through 1.10 come before 1.9.
     */
    public static final BuildAgentVersion v1_15_2 = BuildAgentVersion.parse("1.15.2");
    public static final BuildAgentVersion v1_15_1 = BuildAgentVersion.parse("1.15.1");
    public static final BuildAgentVersion v1_15 = BuildAgentVersion.parse("1.15");

    public static final BuildAgentVersion v1_14 = BuildAgentVersion.parse("1.14");

    public static final BuildAgentVersion v1_13_4 = BuildAgentVersion.parse("1.13.4");
    public static final BuildAgentVersion v1_13_3 = BuildAgentVersion.parse("1.13.3");
    public static final BuildAgentVersion v1_13_2 = BuildAgentVersion.parse("1.13.2");
    public static final BuildAgentVersion v1_13_1 = BuildAgentVersion.parse("1.13.1");
    public static final BuildAgentVersion v1_13 = BuildAgentVersion.parse("1.13");

    public static final BuildAgentVersion v1_12_1 = BuildAgentVersion.parse("1.12.1");
    public static final BuildAgentVersion v1_12 = BuildAgentVersion.parse("1.12");

    public static final BuildAgentVersion v1_11 = BuildAgentVersion.parse("1.11");

    public static final BuildAgentVersion v1_10_3 = BuildAgentVersion.parse("1.10.3");
    public static final BuildAgentVersion v1_10_2 = BuildAgentVersion.parse("1.10.2");
    public static final BuildAgentVersion v1_10_1 = BuildAgentVersion.parse("1.10.1");
    public static final BuildAgentVersion v1_10 = BuildAgentVersion.parse("1.10");

    public static final BuildAgentVersion v1_9_1 = BuildAgentVersion.parse("1.9.1");
    public static final BuildAgentVersion v1_9 = BuildAgentVersion.parse("1.9");

    public static final BuildAgentVersion v1_8 = BuildAgentVersion.parse("1.8");

    public static final BuildAgentVersion v1_7_4 = BuildAgentVersion.parse("1.7.4");
    public static final BuildAgentVersion v1_7_3 = BuildAgentVersion.parse("1.7.3");
    public static final BuildAgentVersion v1_7_2 = BuildAgentVersion.parse("1.7.2");
    public static final BuildAgentVersion v1_7_1 = BuildAgentVersion.parse("1.7.1");
    public static final BuildAgentVersion v1_7 = BuildAgentVersion.parse("1.7");

    public static final BuildAgentVersion v1_6 = BuildAgentVersion.parse("1.6");

    public static final BuildAgentVersion v1_5 = BuildAgentVersion.parse("1.5");
    public static final BuildAgentVersion v1_4 = BuildAgentVersion.parse("1.4");
    /**
     * From 1.6 down to 1.2, each minor line has only its bare two-part release, so these entries
     * follow one another with no patch levels between them.
     */
    public static final BuildAgentVersion v1_3 = BuildAgentVersion.parse("1.3");
    public static final BuildAgentVersion v1_2 = BuildAgentVersion.parse("1.2");

    public static final BuildAgentVersion v1_1_1 = BuildAgentVersion.parse("1.1.1");
    public static final BuildAgentVersion v1_1 = BuildAgentVersion.parse("1.1");

    /**
     * The oldest entry and the last one in allVersions. It is reused below as
     * WITH_BOUNDED_RANGE_START.
     */
    public static final BuildAgentVersion v1_0 = BuildAgentVersion.parse("1.0");

    /**
     * Holds 68 entries in declaration order: 25 for 3.x, 10 for 2.x and 33 for 1.x. Minor parts
     * are ordered as numbers, so 1.16 comes before 1.9 because 16 > 9, even though the text "1.9"
     * would sort above "1.16". The list cannot be resized or edited: add, remove and set throw
     * UnsupportedOperationException.
     */
    public static final List<BuildAgentVersion> allVersions = Collections.unmodifiableList(Arrays.asList(
        v3_8_1,
        v3_8,
        v3_7_2,
        v3_7_1,
        v3_7,
        v3_6_4,
        v3_6_3,
        v3_6_2,
        v3_6_1,
        v3_6,
        v3_5_2,
        v3_5_1,
        v3_5,
        v3_4_1,
        v3_4,
        v3_3_4,
        v3_3_3,
        v3_3_2,
        v3_3_1,
        v3_3,
        v3_2_1,
        v3_2,
        v3_1_1,
        v3_1,
        v3_0,
        v2_4_2,
        v2_4_1,
        v2_4,
        v2_3,
        v2_2_1,
        v2_2,
        v2_1,
        v2_0_2,
        v2_0_1,
        v2_0,
        v1_16,
        v1_15_2,
        v1_15_1,
        v1_15,
        v1_14,
        v1_13_4,
        v1_13_3,
        v1_13_2,
        v1_13_1,
        v1_13,
        v1_12_1,
        v1_12,
        v1_11,
        v1_10_3,
        v1_10_2,
        v1_10_1,
        v1_10,
        v1_9_1,
        v1_9,
        v1_8,
        v1_7_4,
        v1_7_3,
        v1_7_2,
        v1_7_1,
        v1_7,
        v1_6,
        v1_5,
        v1_4,
        v1_3,
        v1_2,
        v1_1_1,
        v1_1,
        v1_0));

    /**
     * The same field as allVersions.get(0), so the head of the list and the current release cannot
     * drift apart unless one of the two is edited alone.
     */
    public static final BuildAgentVersion currentVersion = v3_8_1;
    /**
     * The same field as allVersions.get(1). Together with currentVersion it gives the two newest
     * entries, 3.8.1 followed by 3.8.
     */
    public static final BuildAgentVersion previousVersion = v3_8;
    /**
     * Parsed from a literal with a suffix and left out of allVersions, so a scan of the list never
     * meets it. If parse rejects the "-prerelease" suffix, the whole class fails to initialise
     * along with every other field.
     */
    public static final BuildAgentVersion v3_8_2_prerelease = BuildAgentVersion.parse("3.8.2-prerelease");
    // The files fix no value: the oldest release, so no agent falls short of it.
    public static final BuildAgentVersion WITH_BOUNDED_RANGE_START = v1_0;

    /**
     * Private and empty, so the class offers only its static fields and is never instantiated.
     */
    private RecentVersions() {}

}
