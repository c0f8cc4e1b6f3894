package com.torronix.scan.eventmodel.maven.pts;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.18
@MavenExtensionVersion(since = "1.18")
public enum MvnTestSelectionMode_1 {

    // since 1.18
    @MavenExtensionVersion(since = "1.18")
    RELEVANT_TESTS,

    // since 1.18
    @MavenExtensionVersion(since = "1.18")
    REMAINING_TESTS

}
