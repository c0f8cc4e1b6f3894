/*
 * Shared GradleVersion2 thresholds, each parsed once when the class is initialized and used in
 * isAtLeast checks such as those in ScanEnablement.
 */
package com.torronix.scan.plugin.internal.version;

public final class GradleVersions {

    public static final GradleVersion2 GRADLE_2_0 = GradleVersion2.parse("2.0");
    public static final GradleVersion2 GRADLE_2_4 = GradleVersion2.parse("2.4");
    public static final GradleVersion2 GRADLE_2_5 = GradleVersion2.parse("2.5");
    public static final GradleVersion2 GRADLE_2_14 = GradleVersion2.parse("2.14");
    public static final GradleVersion2 GRADLE_3_0 = GradleVersion2.parse("3.0");
    public static final GradleVersion2 GRADLE_3_1 = GradleVersion2.parse("3.1");
    public static final GradleVersion2 GRADLE_3_2 = GradleVersion2.parse("3.2");
    public static final GradleVersion2 GRADLE_3_3 = GradleVersion2.parse("3.3");
    /**
     * From this version ScanEnablement consults BuildScanRequest before the system property, and
     * SystemPropertyEnablement logs its deprecation warnings.
     */
    public static final GradleVersion2 GRADLE_3_4 = GradleVersion2.parse("3.4");
    public static final GradleVersion2 GRADLE_3_5 = GradleVersion2.parse("3.5");
    /**
     * From this version ScanEnablement consults the build scan config instead of the request,
     * keeping the system property result only when the config yields NONE.
     */
    public static final GradleVersion2 GRADLE_4_0 = GradleVersion2.parse("4.0");
    public static final GradleVersion2 GRADLE_4_1 = GradleVersion2.parse("4.1");
    public static final GradleVersion2 GRADLE_4_2 = GradleVersion2.parse("4.2");
    public static final GradleVersion2 GRADLE_4_3 = GradleVersion2.parse("4.3");
    public static final GradleVersion2 GRADLE_4_4 = GradleVersion2.parse("4.4");

}
