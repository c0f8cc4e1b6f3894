/*
 * Immutable record of local build cache connector settings: a disabled category with its free-text
 * reason, a CacheDirectory, a cleanup flag and two cleanup timing strings. The Jackson-annotated
 * constructor assigns its six arguments unchanged to public final fields, with no null checks, so
 * an instance never changes after construction. toString is the only other member.
 */
package com.torronix.scan.buildcache;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.buildevent.MavenExtensionEventData;
import com.torronix.scan.model.events.filesystem.CacheDirectory;

@MavenExtensionEventData(version = "1.0")
public class LocalCacheConnector {

    @Describe(value = "when the local cache is enabled")
    public final DisabledReasonCategory disabledReasonCategory;

    @Describe(value = "when the local cache is enabled")
    public final String disabledReason;

    @Describe
    public final CacheDirectory directory;

    /**
     * Boxed Boolean rather than boolean, so besides true and false the field holds null whenever
     * the constructor receives null.
     */
    @Describe
    public final Boolean cleanupEnabled;

    @Describe
    public final String cleanupInterval;

    @Describe
    public final String retentionPeriod;

    @JsonCreator
    public LocalCacheConnector(
        @Describe DisabledReasonCategory disabledReasonCategory,
        @Describe String disabledReason,
        @Describe CacheDirectory directory,
        @Describe Boolean cleanupEnabled,
        @Describe String cleanupInterval,
        @Describe String retentionPeriod
    ) {
        this.disabledReasonCategory = disabledReasonCategory;
        this.disabledReason = disabledReason;
        this.directory = directory;
        this.cleanupEnabled = cleanupEnabled;
        this.cleanupInterval = cleanupInterval;
        this.retentionPeriod = retentionPeriod;
    }

    @Override
    public String toString() {
        // The printed label is MvnBuildCacheLocalConnector_1_0 rather than the class name, so
        // search logs for that prefix; string fields appear in single quotes, the others do not.
        return "MvnBuildCacheLocalConnector_1_0{" +
            "disabledReasonCategory=" + disabledReasonCategory +
            ", disabledReason='" + disabledReason + '\'' +
            ", directory=" + directory +
            ", cleanupEnabled=" + cleanupEnabled +
            ", cleanupInterval='" + cleanupInterval + '\'' +
            ", retentionPeriod='" + retentionPeriod + '\'' +
            '}';
    }
}
