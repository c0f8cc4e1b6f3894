package com.torronix.scan.eventmodel.maven.project;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.0
@MavenExtensionVersion(since = "1.0")
public enum MvnProjectOutcome_1 {

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    SKIPPED,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    FAILED,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    SUCCESS

}
