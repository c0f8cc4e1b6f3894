package com.torronix.scan.eventmodel.artifacttransforms;

/**
 * How a planned transform step's executions went, taken together. The scan format writes the
 * constant by its ordinal: the order is not in the files; the one taken is the outcome priority
 * order of the step's aggregation, failure first.
 */
public enum TransformOutcome_1 {
    FAILED,
    SUCCESS,
    AVOIDED_FOR_UNKNOWN_REASON,
    FROM_CACHE,
    UP_TO_DATE,
    FROM_IDENTITY_CACHE
}
