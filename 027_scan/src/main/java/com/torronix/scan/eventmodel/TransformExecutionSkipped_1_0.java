/*
 * Holds a transform execution that did not run here, giving its id and where its reused outputs
 * came from. The constructor stores every value unchecked, so each reference field may be null,
 * and toString prints the cache key through Arrays.toString.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A transform execution whose work was deferred and reused without running here: where its outputs came from.
 */
public class TransformExecutionSkipped_1_0 implements EventData {

    public final long id;
    public final String originBuildInvocationId;
    public final byte[] originBuildCacheKeyBytes;
    public final Long originExecutionTime;

    @JsonCreator
    public TransformExecutionSkipped_1_0(long id, String originBuildInvocationId, byte[] originBuildCacheKeyBytes, Long originExecutionTime) {
        this.id = id;
        this.originBuildInvocationId = originBuildInvocationId;
        // The key array is kept without a copy, so it stays shared with the caller.
        this.originBuildCacheKeyBytes = originBuildCacheKeyBytes;
        this.originExecutionTime = originExecutionTime;
    }

    @Override
    public String toString() {
        return "TransformExecutionSkipped_1_0{" + "id=" + id + ", originBuildInvocationId=" + originBuildInvocationId + ", originBuildCacheKeyBytes=" + java.util.Arrays.toString(originBuildCacheKeyBytes) + ", originExecutionTime=" + originExecutionTime + '}';
    }
}
