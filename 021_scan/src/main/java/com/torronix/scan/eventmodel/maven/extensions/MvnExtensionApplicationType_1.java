package com.torronix.scan.eventmodel.maven.extensions;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.15
@MavenExtensionVersion(since = "1.15")
public enum MvnExtensionApplicationType_1 {

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    CORE,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    MAVEN_EXT_CLASSPATH,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    LIB_EXT,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    PROJECT,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    POM,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    UNKNOWN

}
