package com.torronix.enterprise.version.maven;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

/**
 * Maven versions that BuildVersion compares the build tool version of a scan against.
 */
public final class MavenVersions {

    // The files fix none of these: each is the one Maven version they name (the Maven event data's since), so no version falls short of it.
    public static final BuildToolVersion LATEST = BuildToolVersion.parse("3.3.1");
    public static final BuildToolVersion CUTOFF = LATEST;
    public static final BuildToolVersion MILESTONE = LATEST;
    public static final BuildToolVersion ALTERNATIVE_MAXIMUM = LATEST;

    private MavenVersions() {
    }
}
