package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.enterprise.java.BuildOperationIds;
import com.torronix.scan.eventmodel.artifacttransforms.TransformOutcome_1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

/**
 * Tracks state across the execution of potentially multiple transforms.
 */
public class OutcomeAggregator {
    // When several executions are recorded, the outcome with the lowest priority value is kept.
    private static final Map<TransformOutcome_1, Integer> outcomePriorities = new HashMap<TransformOutcome_1, Integer>() {{
        put(TransformOutcome_1.FAILED, 0);
        put(TransformOutcome_1.SUCCESS, 1);
        put(TransformOutcome_1.AVOIDED_FOR_UNKNOWN_REASON, 2);
        put(TransformOutcome_1.FROM_CACHE, 3);
        put(TransformOutcome_1.UP_TO_DATE, 4);
        put(TransformOutcome_1.FROM_IDENTITY_CACHE, 5);

        // Every outcome constant needs a priority. A missing entry would make get return null, and
        // unboxing it in record would throw a NullPointerException.
        BuildOperationIds.checkArgument(size() == TransformOutcome_1.values().length,
                (Callable<Object> & Serializable) () -> "Missing transform outcome priority");
    }};

    @Nullable
    private TransformOutcome_1 outcome;

    /**
     * The recorded outcome with the lowest priority value is kept, and it stays null until the
     * first record. Example: UP_TO_DATE (4), then SUCCESS (1), then FROM_CACHE (3) leaves SUCCESS.
     */
    void record(boolean failedExecution, @Nullable String skipMessage) {
        TransformOutcome_1 outcome_ = outcomeOf(failedExecution, skipMessage);
        if (outcome == null || outcomePriorities.get(outcome_) < outcomePriorities.get(outcome)) {
            this.outcome = outcome_;
        }
    }

    @Nullable
    public TransformOutcome_1 getOutcome() {
        return outcome;
    }

    /**
     * Returns the transform outcome based on the finish event of the execution operation.
     *
     * @param failedExecution has an exception been recorded in the finish event
     * @param skipMessage skip message recorded in the finish event, or null when executed
     */
    private static TransformOutcome_1 outcomeOf(boolean failedExecution, @Nullable String skipMessage) {
        if (failedExecution) {
            return TransformOutcome_1.FAILED;
        }
        if (skipMessage == null) {
            return TransformOutcome_1.SUCCESS;
        }
        // Skip messages must match exactly; any other non-null message counts as
        // AVOIDED_FOR_UNKNOWN_REASON.
        switch (skipMessage) {
            case "UP-TO-DATE":
                return TransformOutcome_1.UP_TO_DATE;
            case "FROM-CACHE":
                return TransformOutcome_1.FROM_CACHE;
            default:
                return TransformOutcome_1.AVOIDED_FOR_UNKNOWN_REASON;
        }
    }
}
