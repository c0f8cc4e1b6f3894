package com.torronix.scan.eventmodel.maven.buildcache;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.0
@MavenExtensionVersion(since = "1.0")
public enum MvnBuildCachingDisabledReasonCategory_1 {

    // until 1.13
    @MavenExtensionVersion(since = "1.0", until = "1.13")
    NON_CLEAN_BUILD,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    NO_GE_SERVER_CONFIGURED,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    OFFLINE_BUILD,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    UNKNOWN_ENTITLEMENTS,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    NOT_ENTITLED,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    BUILD_CACHE_DISABLED_BY_USER

}
