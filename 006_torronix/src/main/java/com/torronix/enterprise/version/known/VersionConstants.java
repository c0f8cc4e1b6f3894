/*
 * Holds a fixed set of build tool versions. Each version is parsed once from a literal when the
 * class is first initialised. The class also keeps a read-only list of all of them and a pointer
 * to the current one. Callers only read the static fields, and the private constructor prevents
 * instances.
 */
package com.torronix.enterprise.version.known;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class VersionConstants {

    /**
     * If parse throws for any of these literals, class initialisation fails with
     * ExceptionInInitializerError, and every later use of the class fails too.
     */
    public static final BuildToolVersion v6_0_0 = BuildToolVersion.parse("6.0.0");
    public static final BuildToolVersion v4_1_0 = BuildToolVersion.parse("4.1.0");
    public static final BuildToolVersion v4_0_0 = BuildToolVersion.parse("4.0.0");

    public static final BuildToolVersion v3_7_2 = BuildToolVersion.parse("3.7.2");
    public static final BuildToolVersion v3_7_1 = BuildToolVersion.parse("3.7.1");
    public static final BuildToolVersion v3_7_0 = BuildToolVersion.parse("3.7.0");
    public static final BuildToolVersion v3_6_0 = BuildToolVersion.parse("3.6.0");
    public static final BuildToolVersion v3_5_1 = BuildToolVersion.parse("3.5.1");
    public static final BuildToolVersion v3_5_0 = BuildToolVersion.parse("3.5.0");
    public static final BuildToolVersion v3_4_1 = BuildToolVersion.parse("3.4.1");
    public static final BuildToolVersion v3_4_0 = BuildToolVersion.parse("3.4.0");
    public static final BuildToolVersion v3_3_1 = BuildToolVersion.parse("3.3.1");
    public static final BuildToolVersion v3_3_0 = BuildToolVersion.parse("3.3.0");
    public static final BuildToolVersion v3_2_0 = BuildToolVersion.parse("3.2.0");
    public static final BuildToolVersion v3_1_0 = BuildToolVersion.parse("3.1.0");
    public static final BuildToolVersion v3_0_0 = BuildToolVersion.parse("3.0.0");

    /**
     * Lists all 16 constants in the order they are written, highest first. It has to stay below
     * them, because naming a static field before its declaration would not compile. The wrapper
     * makes add, remove and set throw UnsupportedOperationException.
     */
    public static final List<BuildToolVersion> allVersions = Collections.unmodifiableList(Arrays.asList(
        v6_0_0,
        v4_1_0,
        v4_0_0,
        v3_7_2,
        v3_7_1,
        v3_7_0,
        v3_6_0,
        v3_5_1,
        v3_5_0,
        v3_4_1,
        v3_4_0,
        v3_3_1,
        v3_3_0,
        v3_2_0,
        v3_1_0,
        v3_0_0));

    /**
     * Points at v4_1_0, which is the second list entry and not allVersions.get(0), so code that
     * needs the current version must read this field.
     */
    public static final BuildToolVersion currentVersion = v4_1_0;

    private VersionConstants() {}

}
