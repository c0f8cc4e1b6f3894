package com.torronix.scan.eventmodel.maven.dependencies;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.9
@MavenExtensionVersion(since = "1.9")
public enum MvnDependencyResolutionDownloadOwnerRefType_1 {

    // since 1.9
    @MavenExtensionVersion(since = "1.9")
    PROJECT,

    // since 1.9
    @MavenExtensionVersion(since = "1.9")
    PLUGIN

}
