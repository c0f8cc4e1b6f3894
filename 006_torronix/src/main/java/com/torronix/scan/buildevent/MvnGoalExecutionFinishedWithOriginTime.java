/*
 * Goal-finished event that adds a nullable originExecutionTime to the fields it inherits, leaving
 * their assignment and the outcome null check to the parent constructor.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionCachingDisabledReasonCategory_1;
import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionOutcome_1;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.1")
public class MvnGoalExecutionFinishedWithOriginTime extends MvnGoalExecutionFinished {

    /**
     * Boxed and not final, so it can hold null and can be reassigned after construction.
     */
    @Describe("when no original execution time available")
    public Long originExecutionTime;

    /**
     * In this parameter list originExecutionTime sits between originBuildInvocationId and outcome,
     * so the arguments are reordered when they are passed to super.
     */
    @JsonCreator
    public MvnGoalExecutionFinishedWithOriginTime(@Inspected long id, @Describe String originBuildInvocationId, @Describe Long originExecutionTime, MvnGoalExecutionOutcome_1 outcome, @Describe MvnGoalExecutionCachingDisabledReasonCategory_1 cachingDisabledReasonCategory, @Describe String nonCacheableReason, @Describe @Inspected Long failureId) {
        // The super call must come first, so outcome is checked before originExecutionTime is
        // assigned.
        super(id, originBuildInvocationId, outcome, cachingDisabledReasonCategory, nonCacheableReason, failureId);
        this.originExecutionTime = originExecutionTime;
    }

    @Override
    public String toString() {
        // Prints originExecutionTime first, then the inherited fields in the parent's order, under
        // this type's own label.
        return "MvnGoalExecutionFinished_1_1{" +
            "originExecutionTime=" + originExecutionTime +
            ", id=" + id +
            ", originBuildInvocationId='" + originBuildInvocationId + '\'' +
            ", outcome=" + outcome +
            ", cachingDisabledReasonCategory=" + cachingDisabledReasonCategory +
            ", nonCacheableReason='" + nonCacheableReason + '\'' +
            ", failureId=" + failureId +
            '}';
    }
}
