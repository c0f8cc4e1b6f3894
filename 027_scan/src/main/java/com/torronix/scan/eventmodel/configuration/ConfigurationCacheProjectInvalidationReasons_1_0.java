package com.torronix.scan.eventmodel.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

/**
 * Why the configuration cache entry of a project was invalid: the build's and the project's path
 * and the reasons' messages.
 */
public class ConfigurationCacheProjectInvalidationReasons_1_0 {

    public final String buildPath;
    public final String projectPath;
    public final List<String> invalidationReasons;

    @JsonCreator
    public ConfigurationCacheProjectInvalidationReasons_1_0(String buildPath, String projectPath, List<String> invalidationReasons) {
        this.buildPath = buildPath;
        this.projectPath = projectPath;
        this.invalidationReasons = invalidationReasons;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheProjectInvalidationReasons_1_0{buildPath='" + buildPath + "', projectPath='" + projectPath
            + "', invalidationReasons=" + invalidationReasons + '}';
    }
}
