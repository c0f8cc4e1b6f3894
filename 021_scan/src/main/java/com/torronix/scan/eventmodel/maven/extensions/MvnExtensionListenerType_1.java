package com.torronix.scan.eventmodel.maven.extensions;

import com.torronix.scan.eventmodel.maven.MavenExtensionVersion;

// since 1.15
@MavenExtensionVersion(since = "1.15")
public enum MvnExtensionListenerType_1 {

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    GRADLE_ENTERPRISE_LISTENER,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    EVENT_SPY,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    ABSTRACT_MAVEN_LIFECYCLE_PARTICIPANT,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    EXECUTION_LISTENER,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    AVAILABLE_EXECUTION_LISTENER,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    PROJECT_EXECUTION_LISTENER,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    MOJO_EXECUTION_LISTENER,

    // since 1.15
    @MavenExtensionVersion(since = "1.15")
    WEAK_MOJO_EXECUTION_LISTENER,

    // since 1.21
    @MavenExtensionVersion(since = "1.21")
    DEVELOCITY_LISTENER

}
