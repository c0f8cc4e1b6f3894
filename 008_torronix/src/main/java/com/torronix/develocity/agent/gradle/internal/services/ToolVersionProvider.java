/*
 * Parses the running Gradle's version string when of is called and exposes the parsed value as a
 * public final field.
 */
package com.torronix.develocity.agent.gradle.internal.services;

import com.torronix.enterprise.version.buildagent.BuildToolVersion;

import org.gradle.api.invocation.Gradle;

/**
 * The version of the Gradle that runs the build.
 */
public final class ToolVersionProvider {

    public final BuildToolVersion toolVersion;

    private ToolVersionProvider(BuildToolVersion toolVersion) {
        this.toolVersion = toolVersion;
    }

    /**
     * Each call parses again; an instance keeps the value from its one parse.
     */
    public static ToolVersionProvider of(Gradle gradle) {
        return new ToolVersionProvider(BuildToolVersion.parse(gradle.getGradleVersion()));
    }
}
