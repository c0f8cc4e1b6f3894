/*
 * Finish event for a pack operation identified by id. The constructor asserts that it carries
 * either the archive size and entry count, or an exception tree describing a failure.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCachePackFinished_1_0 implements EventData {

    public final long id;
    @Nullable
    public final Long archiveSize;
    @Nullable
    public final Long archiveEntryCount;
    @Nullable
    public final ExceptionTree_1_0 failure;

    public BuildCachePackFinished_1_0(
            @JsonProperty("id") long id,
            @JsonProperty("archiveSize") @Nullable Long archiveSize,
            @JsonProperty("archiveEntryCount") @Nullable Long archiveEntryCount,
            @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.archiveSize = archiveSize;
        this.archiveEntryCount = archiveEntryCount;
        this.failure = failure;

        // Only two shapes pass: failure set with both counts null, or failure null with both
        // counts set. For example, archiveSize 1024 together with a non-null failure fails. The
        // check runs only when Java assertions are enabled; otherwise any combination is kept.
        assert (failure != null && archiveSize == null && archiveEntryCount == null)
                || (failure == null && archiveSize != null && archiveEntryCount != null);
    }

}
