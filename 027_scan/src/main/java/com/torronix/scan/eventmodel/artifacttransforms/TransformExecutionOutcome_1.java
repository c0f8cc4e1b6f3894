package com.torronix.scan.eventmodel.artifacttransforms;

/**
 * How one transform execution went. The scan format writes the constant by its ordinal, in the
 * order of {@link TransformOutcome_1}, which has the step-only outcome besides.
 */
public enum TransformExecutionOutcome_1 {
    FAILED,
    SUCCESS,
    AVOIDED_FOR_UNKNOWN_REASON,
    FROM_CACHE,
    UP_TO_DATE
}
