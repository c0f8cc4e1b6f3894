package com.torronix.enterprise.version.constants;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;

/**
 * The Gradle versions from which the capture takes another path. The versions are not in the
 * files; each one taken is the first Gradle version whose API has what the newer path uses.
 */
public final class GradleVersionConstants {

    /**
     * The logging progress details under org.gradle.internal.operations.logging (taken: 8.0; Gradle
     * 8.10 has both packages, the older types extending the newer ones).
     */
    public static final BuildAgentVersion RELOCATED_LOGGING_OPERATION_DETAILS = BuildAgentVersion.parse("8.0");

    /**
     * Deprecation notices carry the URL of their documentation (taken: 6.6).
     */
    public static final BuildAgentVersion DEPRECATION_DOCS_VERSION = BuildAgentVersion.parse("6.6");

    private GradleVersionConstants() {
    }
}
