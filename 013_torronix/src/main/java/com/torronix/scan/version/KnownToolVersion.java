/*
 * Lists known build tool versions as constants named after them, and derives LATEST and ALL.
 * LATEST is the last non-prerelease constant in declaration order, 6.8 here, so constants must
 * stay in ascending order. ALL keeps every constant, including the prerelease 7.0.
 */
package com.torronix.scan.version;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public enum KnownToolVersion {

    V2_0,
    V2_3,
    V2_4,
    V2_5,
    V2_6,
    V2_7,
    V2_8,
    V2_9,
    V2_10,
    V2_12,
    V2_13,
    V2_14_1,
    V3_0,
    V3_1,
    V3_2,
    V3_3,
    V3_4,
    V3_5,
    V4_0,
    V4_1,
    V4_2,
    V4_2_1,
    V4_3,
    V4_4,
    V4_4_1,
    V4_5,
    V4_5_1,
    V4_6,
    V4_7,
    V4_8,
    V4_8_1,
    V4_9,
    V4_10,
    V4_10_2,
    V5_0,
    V5_1,
    V5_1_1,
    V5_2,
    V5_3,
    V5_3_1,
    V5_4,
    V5_5,
    V5_5_1,
    V5_6,
    V5_6_1,
    V5_6_2,
    V5_6_3,
    V5_6_4,
    V5_7,
    V6_0,
    V6_0_1,
    V6_1,
    V6_1_1,
    V6_2,
    V6_2_1,
    V6_2_2,
    V6_3,
    V6_4,
    V6_4_1,
    V6_5,
    V6_5_1,
    V6_6,
    V6_6_1,
    V6_7,
    V6_7_1,
    V6_8,
    V7_0(true);

    public static final ToolVersion LATEST = Arrays.stream(values())
        .filter(v -> !v.preRelease)
        .collect(Collectors.toCollection((Supplier<TreeSet<KnownToolVersion>>) TreeSet::new))
        .last()
        .getVersion();

    public static final List<ToolVersion> ALL = Arrays.stream(values())
        .map(KnownToolVersion::getVersion)
        .collect(Collectors.toList());

    private final ToolVersion version;
    /**
     * Read only by the LATEST filter.
     */
    private final boolean preRelease;

    KnownToolVersion() {
        this(false);
    }

    KnownToolVersion(boolean isPreRelease) {
        // Unlike the agent enum, the prerelease flag adds no suffix: V7_0 parses as plain 7.0 and
        // V4_10_2 as 4.10.2.
        version = ToolVersion.parse(name().substring(1).replace('_', '.'));
        preRelease = isPreRelease;
    }

    public ToolVersion getVersion() {
        return version;
    }
}
