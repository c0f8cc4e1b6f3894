/*
 * Holds the end of a transform execution as public final fields, set once by the Jackson creator
 * constructor with no null checks, so any reference field may be null. Its id matches the one in
 * TransformExecutionStarted_1_0. The origin fields describe reused outputs, and toString prints
 * the cache key's bytes through Arrays.toString.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.artifacttransforms.TransformExecutionOutcome_1;

import java.util.List;

/**
 * The transform execution of the same id is done: its failure's id, its outcome, why it ran, why it was not cached, and where its outputs came from when they were reused.
 */
public class TransformExecutionFinished_1_1 implements EventData {

    public final long id;
    public final Long failureId;
    public final TransformExecutionOutcome_1 outcome;
    /**
     * Stored as given with no check, so the list may be null or empty and is shared with the
     * caller.
     */
    public final List<String> executionReasons;
    public final String cachingDisabledReasonCategory;
    public final String cachingDisabledReasonMessage;
    public final String originBuildInvocationId;
    /**
     * The array is stored without copying, so this record and whoever passed it share one array,
     * and the final keyword fixes only the reference, not the bytes.
     */
    public final byte[] originBuildCacheKeyBytes;
    public final Long originExecutionTime;

    @JsonCreator
    public TransformExecutionFinished_1_1(long id, Long failureId, TransformExecutionOutcome_1 outcome, List<String> executionReasons, String cachingDisabledReasonCategory, String cachingDisabledReasonMessage, String originBuildInvocationId, byte[] originBuildCacheKeyBytes, Long originExecutionTime) {
        this.id = id;
        this.failureId = failureId;
        this.outcome = outcome;
        this.executionReasons = executionReasons;
        this.cachingDisabledReasonCategory = cachingDisabledReasonCategory;
        this.cachingDisabledReasonMessage = cachingDisabledReasonMessage;
        this.originBuildInvocationId = originBuildInvocationId;
        this.originBuildCacheKeyBytes = originBuildCacheKeyBytes;
        this.originExecutionTime = originExecutionTime;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the key as a bracketed list of signed byte values, or null for a
        // null array, where plain concatenation would print only the array's type and identity
        // hash.
        return "TransformExecutionFinished_1_1{" + "id=" + id + ", failureId=" + failureId + ", outcome=" + outcome + ", executionReasons=" + executionReasons + ", cachingDisabledReasonCategory=" + cachingDisabledReasonCategory + ", cachingDisabledReasonMessage=" + cachingDisabledReasonMessage + ", originBuildInvocationId=" + originBuildInvocationId + ", originBuildCacheKeyBytes=" + java.util.Arrays.toString(originBuildCacheKeyBytes) + ", originExecutionTime=" + originExecutionTime + '}';
    }
}
