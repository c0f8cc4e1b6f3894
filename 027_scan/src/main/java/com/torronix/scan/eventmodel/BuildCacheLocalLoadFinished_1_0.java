package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The local load of the same id is done: whether it hit and the entry's size on a hit, or the failure's id.
 */
public class BuildCacheLocalLoadFinished_1_0 implements EventData {

    public final long id;
    public final Boolean hit;
    public final Long archiveSize;
    public final Long failureId;

    @JsonCreator
    public BuildCacheLocalLoadFinished_1_0(long id, Boolean hit, Long archiveSize, Long failureId) {
        this.id = id;
        this.hit = hit;
        this.archiveSize = archiveSize;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "BuildCacheLocalLoadFinished_1_0{" + "id=" + id + ", hit=" + hit + ", archiveSize=" + archiveSize + ", failureId=" + failureId + '}';
    }
}
