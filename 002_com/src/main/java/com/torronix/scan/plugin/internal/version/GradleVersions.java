/*
 * Holds shared version constants, each parsed once when the class initializes, so callers compare
 * against a named threshold instead of parsing a literal at each use.
 */
package com.torronix.scan.plugin.internal.version;

import com.torronix.scan.common.version.Version;

public final class GradleVersions {

    /**
     * A parse failure in any of these literals would surface as an error initializing the class on
     * its first use.
     */
    public static final Version VERSION_2_0 = Version.parse("2.0");
    public static final Version VERSION_4_5 = Version.parse("4.5");
    public static final Version VERSION_5_0 = Version.parse("5.0");
    public static final Version VERSION_5_1 = Version.parse("5.1");
    public static final Version VERSION_5_2 = Version.parse("5.2");
    public static final Version VERSION_5_3 = Version.parse("5.3");
    public static final Version VERSION_5_4 = Version.parse("5.4");
    public static final Version VERSION_5_5 = Version.parse("5.5");
    public static final Version VERSION_5_5_1 = Version.parse("5.5.1");
    public static final Version VERSION_5_6 = Version.parse("5.6");
    public static final Version VERSION_5_6_1 = Version.parse("5.6.1");
    public static final Version VERSION_5_6_2 = Version.parse("5.6.2");
    public static final Version VERSION_5_6_3 = Version.parse("5.6.3");
    public static final Version VERSION_5_7 = Version.parse("5.7");
    public static final Version VERSION_6_0 = Version.parse("6.0");
    public static final Version VERSION_6_1_1 = Version.parse("6.1.1");
    public static final Version VERSION_6_2 = Version.parse("6.2");
    public static final Version VERSION_6_3 = Version.parse("6.3");
    public static final Version VERSION_6_4 = Version.parse("6.4");
    public static final Version VERSION_6_5 = Version.parse("6.5");
    public static final Version VERSION_6_6 = Version.parse("6.6");
    public static final Version VERSION_6_7 = Version.parse("6.7");
    public static final Version VERSION_6_8 = Version.parse("6.8");
    /**
     * This is the same instance as VERSION_6_6, not a second parsed copy, so reference equality
     * between the two holds.
     */
    public static final Version VERSION_6_6_ALIAS = VERSION_6_6;

    /**
     * The class only carries constants and is never instantiated.
     */
    private GradleVersions() {}
}
