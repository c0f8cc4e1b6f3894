package com.torronix.scan.eventmodel.maven.output;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.2
@MavenExtensionVersion(since = "1.2")
public enum MvnOutputOwnerRefType_1 {

    // since 1.2
    @MavenExtensionVersion(since = "1.2")
    GOAL

}
