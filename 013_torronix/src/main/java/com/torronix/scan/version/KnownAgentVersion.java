/*
 * Lists each released agent version as a constant whose name encodes the version, and derives
 * LATEST, ALL, PRERELEASE and LATEST_PUBLIC from them. TreeSet orders enum constants by
 * declaration order, so the list must stay in ascending version order for last() to pick the
 * newest.
 */
package com.torronix.scan.version;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public enum KnownAgentVersion {

    V1_0,
    V1_1,
    V1_1_1,
    V1_2,
    V1_3,
    V1_4,
    V1_5,
    V1_6,
    V1_7,
    V1_7_1,
    V1_7_2,
    V1_7_3,
    V1_7_4,
    V1_8,
    V1_9,
    V1_9_1,
    V1_10,
    V1_10_1,
    V1_10_2,
    V1_10_3,
    V1_11,
    V1_12,
    V1_12_1,
    V1_13,
    V1_13_1,
    V1_13_2,
    V1_13_3,
    V1_13_4,
    V1_14,
    V1_15,
    V1_15_1,
    V1_15_2,
    V1_16,
    V2_0,
    V2_0_1,
    V2_0_2,
    V2_1,
    V2_2,
    V2_2_1,
    V2_3,
    V2_4,
    V2_4_1,
    V2_4_2,
    V3_0,
    V3_1,
    V3_1_1,
    V3_2,
    V3_2_1,
    V3_3,
    V3_3_1,
    V3_3_2,
    V3_3_3,
    V3_3_4,
    V3_4,
    V3_4_1,
    V3_5,
    V3_5_1,
    V3_5_2,
    V3_5_3(true);

    public static final AgentVersion LATEST = Arrays.stream(values())
        .filter(v -> !v.preRelease)
        .collect(Collectors.toCollection((Supplier<TreeSet<KnownAgentVersion>>) TreeSet::new))
        .last()
        .getVersion();

    public static final List<AgentVersion> ALL = Arrays.stream(values())
        .map(KnownAgentVersion::getVersion)
        .collect(Collectors.toList());

    /**
     * Exactly one prerelease constant is required: a second makes reduce throw, and none makes get
     * throw NoSuchElementException.
     */
    public static final AgentVersion PRERELEASE = Arrays.stream(values())
        .filter(v -> v.preRelease)
        .reduce((a, b) -> {
            throw new IllegalStateException("There must only be one prerelease version");
        })
        .get()
        .getVersion();

    /**
     * Must be declared after PRERELEASE and LATEST, since static fields initialise in textual
     * order. With the current list, LATEST is 3.5.2 and this yields 3.5.1. The reference
     * comparison works because getVersion returns the one instance built per constant.
     */
    public static final AgentVersion LATEST_PUBLIC = Arrays.stream(values())
        .filter(v -> v.getVersion() != PRERELEASE && v.getVersion() != LATEST)
        .collect(Collectors.toCollection((Supplier<TreeSet<KnownAgentVersion>>) TreeSet::new))
        .last()
        .getVersion();

    private final AgentVersion version;
    private final boolean preRelease;

    KnownAgentVersion() {
        this(false);
    }

    KnownAgentVersion(boolean isPreRelease) {
        // V3_5_3 with the flag becomes '3.5.3-prerelease'; V1_7_1 becomes '1.7.1'.
        version = AgentVersion.parse(name().substring(1).replace('_', '.') + (isPreRelease ? "-prerelease" : ""));
        preRelease = isPreRelease;
    }

    public AgentVersion getVersion() {
        return version;
    }

}
