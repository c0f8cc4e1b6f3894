package com.torronix.scan.eventmodel.maven.fileref;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.0
@MavenExtensionVersion(since = "1.0")
public enum MvnFileRefRootType_1 {

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    WORKSPACE,

    // since 1.1
    @MavenExtensionVersion(since = "1.1")
    MAVEN_LOCAL_REPOSITORY,

    // since 1.0
    @MavenExtensionVersion(since = "1.0")
    ABSOLUTE,

    // since 1.13
    @MavenExtensionVersion(since = "1.13")
    USER_HOME,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    MAVEN_HOME

}
