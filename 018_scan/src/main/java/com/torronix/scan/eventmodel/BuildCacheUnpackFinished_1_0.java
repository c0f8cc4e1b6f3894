/*
 * Outcome of an unpack operation identified by id, holding either the archive entry count or a
 * failure tree.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildCacheUnpackFinished_1_0 implements EventData {

    public final long id;
    @Nullable
    public final Long archiveEntryCount;
    @Nullable
    public final ExceptionTree_1_0 failure;

    public BuildCacheUnpackFinished_1_0(
            @JsonProperty("id") long id,
            @JsonProperty("archiveEntryCount") @Nullable Long archiveEntryCount,
            @JsonProperty("failure") @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.archiveEntryCount = archiveEntryCount;
        this.failure = failure;

        // Exactly one of archiveEntryCount and failure may be non-null. A count of 0 with no
        // failure is valid, but both null or both set is not. This is checked only when assertions
        // are enabled.
        assert (archiveEntryCount != null && failure == null)
                || (archiveEntryCount == null && failure != null);
    }

}
