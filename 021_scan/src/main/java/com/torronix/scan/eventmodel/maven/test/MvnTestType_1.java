package com.torronix.scan.eventmodel.maven.test;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.16
@MavenExtensionVersion(since = "1.16")
public enum MvnTestType_1 {

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    OTHER,

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    PARTITION,

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    ENGINE,

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    CLASS,

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    TEST

}
