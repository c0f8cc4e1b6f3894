/*
 * Immutable event that Jackson builds through its one constructor, keeping the fingerprint check
 * status and two lists of invalidation reasons exactly as passed.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheBuildInvalidationReasons_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheCheckFingerprintStatus_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheProjectInvalidationReasons_1_0;

import java.util.List;

/**
 * The fingerprint check of the configuration cache entry finished: its status and why the builds
 * (status INVALID) or projects (status PARTIAL) were invalid.
 */
public class ConfigurationCacheCheckFingerprintFinished_1_0 implements EventData {

    public final ConfigurationCacheCheckFingerprintStatus_1 status;
    public final List<ConfigurationCacheBuildInvalidationReasons_1_0> buildInvalidationReasons;
    public final List<ConfigurationCacheProjectInvalidationReasons_1_0> projectInvalidationReasons;

    @JsonCreator
    public ConfigurationCacheCheckFingerprintFinished_1_0(ConfigurationCacheCheckFingerprintStatus_1 status,
                                                          List<ConfigurationCacheBuildInvalidationReasons_1_0> buildInvalidationReasons,
                                                          List<ConfigurationCacheProjectInvalidationReasons_1_0> projectInvalidationReasons) {
        // The three values are stored without checks, so nothing here ties which list is filled to
        // the status; keeping them consistent rests on the code that creates the event.
        this.status = status;
        this.buildInvalidationReasons = buildInvalidationReasons;
        this.projectInvalidationReasons = projectInvalidationReasons;
    }

    @Override
    public String toString() {
        // Each list prints through its own toString, so every reason appears in its own printed
        // form, and a null list prints as null.
        return "ConfigurationCacheCheckFingerprintFinished_1_0{status=" + status + ", buildInvalidationReasons=" + buildInvalidationReasons
            + ", projectInvalidationReasons=" + projectInvalidationReasons + '}';
    }
}
