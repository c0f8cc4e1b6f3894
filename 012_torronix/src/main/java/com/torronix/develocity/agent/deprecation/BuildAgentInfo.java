/*
 * Describes each agent whose deprecations are reported by a display name and a migration guide
 * link, both read through the two accessors.
 */
package com.torronix.develocity.agent.deprecation;

/**
 * The agent whose deprecations are reported, as named in the warning.
 */
public enum BuildAgentInfo {
    /**
     * The only constant, so the Gradle plugin is the only agent ever named.
     */
    GRADLE_PLUGIN("Gradle plugin", "https://torronix.com/help/gradle-plugin-migration");

    private final String displayName;
    private final String migrationGuideUrl;

    BuildAgentInfo(String displayName, String migrationGuideUrl) {
        this.displayName = displayName;
        this.migrationGuideUrl = migrationGuideUrl;
    }

    public String displayName() {
        return displayName;
    }

    public String migrationGuideUrl() {
        return migrationGuideUrl;
    }
}
