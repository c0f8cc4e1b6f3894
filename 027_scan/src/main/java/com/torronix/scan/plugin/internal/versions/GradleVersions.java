/*
 * Gathers named Gradle versions as BuildToolVersion constants, each parsed once when the class is
 * initialized, plus an alias for the default.
 */
package com.torronix.scan.plugin.internal.versions;

import com.torronix.scan.common.buildtool.BuildToolVersion;

/**
 * Gradle versions referenced by the plugin.
 */
public final class GradleVersions {

    /**
     * Field names write the version with underscores in place of dots, so version5_6_1 holds the
     * parse of "5.6.1".
     */
    public static final BuildToolVersion version2_0 = BuildToolVersion.parse("2.0");
    public static final BuildToolVersion version4_5 = BuildToolVersion.parse("4.5");

    public static final BuildToolVersion version5_0 = BuildToolVersion.parse("5.0");
    public static final BuildToolVersion version5_1 = BuildToolVersion.parse("5.1");
    public static final BuildToolVersion version5_3 = BuildToolVersion.parse("5.3");
    public static final BuildToolVersion version5_4 = BuildToolVersion.parse("5.4");
    public static final BuildToolVersion version5_5 = BuildToolVersion.parse("5.5");
    /**
     * Patch releases get their own constants beside the minor release, as with 5.5 and 5.5.1.
     */
    public static final BuildToolVersion version5_5_1 = BuildToolVersion.parse("5.5.1");
    public static final BuildToolVersion version5_6 = BuildToolVersion.parse("5.6");
    public static final BuildToolVersion version5_6_1 = BuildToolVersion.parse("5.6.1");
    public static final BuildToolVersion version5_6_2 = BuildToolVersion.parse("5.6.2");
    public static final BuildToolVersion version5_6_3 = BuildToolVersion.parse("5.6.3");
    public static final BuildToolVersion version5_7 = BuildToolVersion.parse("5.7");

    public static final BuildToolVersion version6_0 = BuildToolVersion.parse("6.0");
    public static final BuildToolVersion version6_1_1 = BuildToolVersion.parse("6.1.1");
    public static final BuildToolVersion version6_2 = BuildToolVersion.parse("6.2");
    public static final BuildToolVersion version6_3 = BuildToolVersion.parse("6.3");

    /**
     * Points at the same instance as version6_1_1 rather than parsing again, and it must stay
     * below that field because Java forbids a forward reference by simple name in a static
     * initializer.
     */
    public static final BuildToolVersion defaultVersion = version6_1_1;

    /**
     * Only static constants live here, so instances are not needed.
     */
    private GradleVersions() {
        // Avoid instantiation
    }

}
