/*
 * Outcome of a build cache pack step, keyed by a hash id. Per the @Nullable notes, a successful
 * pack fills archive size and entry count and leaves failure null, and a failed pack does the
 * reverse. No check enforces that split here; BuildCachePackFinished_1_1 adds one.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "4.1")
@PluginVersion(since = "1.9", until = "1.13")
public class BuildCachePackFinished_1_0 implements EventData {

    public final long id;

    @Nullable("when the pack failed")
    public final Long archiveSize;

    @Nullable("when the pack failed")
    public final Long archiveEntryCount;

    @Nullable("when the pack was successful")
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public BuildCachePackFinished_1_0(@HashId long id, @Nullable Long archiveSize, @Nullable Long archiveEntryCount, @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.archiveSize = archiveSize;
        this.archiveEntryCount = archiveEntryCount;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "BuildCachePackFinished_1_0{" +
                "id=" + id +
                ", archiveSize=" + archiveSize +
                ", archiveEntryCount=" + archiveEntryCount +
                ", failure=" + failure +
                '}';
    }

}
