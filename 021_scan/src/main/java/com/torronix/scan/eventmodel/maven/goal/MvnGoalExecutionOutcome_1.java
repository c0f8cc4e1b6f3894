package com.torronix.scan.eventmodel.maven.goal;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.0
@MavenExtensionVersion(since = "1.0")
public enum MvnGoalExecutionOutcome_1 {

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    SKIPPED,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    FAILED,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    SUCCESS,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    FROM_CACHE

}
