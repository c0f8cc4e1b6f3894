package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;

/**
 * Whether this Gradle can run tests through test acceleration (Gradle 7.0 and later).
 */
final class TestAccelerationSupport {

    private static final BuildToolVersion MINIMUM = BuildToolVersion.parse("7.0");

    static boolean isSupported(BuildAgentToolVersion agentVersion, BuildServices gradleServices) {
        return agentVersion.isAtLeast(MINIMUM);
    }

    private TestAccelerationSupport() {
    }
}
