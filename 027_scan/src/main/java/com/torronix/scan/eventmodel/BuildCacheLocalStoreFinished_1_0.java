package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The local store of the same id is done: whether the entry was stored, or the failure's id.
 */
public class BuildCacheLocalStoreFinished_1_0 implements EventData {

    public final long id;
    public final Boolean stored;
    public final Long failureId;

    @JsonCreator
    public BuildCacheLocalStoreFinished_1_0(long id, Boolean stored, Long failureId) {
        this.id = id;
        this.stored = stored;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "BuildCacheLocalStoreFinished_1_0{" + "id=" + id + ", stored=" + stored + ", failureId=" + failureId + '}';
    }
}
