package com.torronix.scan.eventmodel.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

/**
 * Why the configuration cache entry of a build was invalid: the build's path and the reasons'
 * messages.
 */
public class ConfigurationCacheBuildInvalidationReasons_1_0 {

    public final String buildPath;
    public final List<String> invalidationReasons;

    @JsonCreator
    public ConfigurationCacheBuildInvalidationReasons_1_0(String buildPath, List<String> invalidationReasons) {
        this.buildPath = buildPath;
        this.invalidationReasons = invalidationReasons;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheBuildInvalidationReasons_1_0{buildPath='" + buildPath + "', invalidationReasons=" + invalidationReasons + '}';
    }
}
