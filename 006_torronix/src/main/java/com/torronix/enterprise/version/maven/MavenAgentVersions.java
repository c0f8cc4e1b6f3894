package com.torronix.enterprise.version.maven;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;

/**
 * Maven extension releases that the server refers to.
 */
public final class MavenAgentVersions {

    public static final BuildAgentVersion v2_2 = BuildAgentVersion.parse("2.2");

    private MavenAgentVersions() {
    }
}
