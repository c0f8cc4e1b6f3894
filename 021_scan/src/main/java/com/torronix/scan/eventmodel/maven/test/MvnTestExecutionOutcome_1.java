package com.torronix.scan.eventmodel.maven.test;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.2
@MavenExtensionVersion(since = "1.2")
public enum MvnTestExecutionOutcome_1 {

    // since 1.2
    @MavenExtensionVersion(since = "1.2")
    SKIPPED,

    // since 1.2
    @MavenExtensionVersion(since = "1.2")
    ABORTED,

    // since 1.2
    @MavenExtensionVersion(since = "1.2")
    FAILED,

    // since 1.2
    @MavenExtensionVersion(since = "1.2")
    SUCCESS

}
