/*
 * Outcome of unpacking a build cache archive, per the @Nullable notes: an entry count on success
 * or an exception tree on failure. Both are stored as given with no check tying them together;
 * BuildCacheUnpackFinished_1_1 adds that check and moves the failure to a hash id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.9", until = "1.13")
public class BuildCacheUnpackFinished_1_0 implements EventData {

    public final long id;

    @Nullable("when the unpack failed")
    public final Long archiveEntryCount;

    @Nullable("when the unpack was successful")
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public BuildCacheUnpackFinished_1_0(@HashId long id, @Nullable Long archiveEntryCount, @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.archiveEntryCount = archiveEntryCount;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "BuildCacheUnpackFinished_1_0{" +
                "id=" + id +
                ", archiveEntryCount=" + archiveEntryCount +
                ", failure=" + failure +
                '}';
    }

}
