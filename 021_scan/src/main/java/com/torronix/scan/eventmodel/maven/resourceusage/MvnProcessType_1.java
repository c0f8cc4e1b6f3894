package com.torronix.scan.eventmodel.maven.resourceusage;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.22
@MavenExtensionVersion(since = "1.22")
public enum MvnProcessType_1 {

    // since 1.22
    @MavenExtensionVersion(since = "1.22")
    SELF,

    // since 1.22
    @MavenExtensionVersion(since = "1.22")
    DESCENDANT,

    // since 1.22
    @MavenExtensionVersion(since = "1.22")
    OTHER

}
