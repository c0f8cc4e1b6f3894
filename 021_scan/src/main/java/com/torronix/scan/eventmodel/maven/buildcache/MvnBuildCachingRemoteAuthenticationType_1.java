package com.torronix.scan.eventmodel.maven.buildcache;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.16
@MavenExtensionVersion(since = "1.16")
public enum MvnBuildCachingRemoteAuthenticationType_1 {

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    USERNAME_AND_PASSWORD,

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    ACCESS_KEY,

    // since 1.16
    @MavenExtensionVersion(since = "1.16")
    NONE

}
