/*
 * Event that records how a goal execution ended: its id, a required outcome, and optional origin
 * invocation id, caching-disabled category, non-cacheable reason and failure id. The @JsonCreator
 * constructor checks only outcome for null, and MvnGoalExecutionFinishedWithOriginTime extends
 * this type with an origin execution time.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionCachingDisabledReasonCategory_1;
import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionOutcome_1;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0", until = "1.0.8")
public class MvnGoalExecutionFinished implements Reportable {
    public final long id;

    @Describe("when the goal execution outcome is not FROM_CACHE")
    public final String originBuildInvocationId;
    public final MvnGoalExecutionOutcome_1 outcome;

    /**
     * This field and nonCacheableReason are not final, so code holding the event can assign them
     * after construction.
     */
    @Describe("when the goal execution is cacheable")
    public MvnGoalExecutionCachingDisabledReasonCategory_1 cachingDisabledReasonCategory;

    @Describe("when the goal execution is cacheable")
    public String nonCacheableReason;

    @Describe
    public final Long failureId;

    @JsonCreator
    public MvnGoalExecutionFinished(@Inspected long id, @Describe String originBuildInvocationId, MvnGoalExecutionOutcome_1 outcome, @Describe MvnGoalExecutionCachingDisabledReasonCategory_1 cachingDisabledReasonCategory, @Describe String nonCacheableReason, @Describe @Inspected Long failureId) {
        this.id = id;
        this.originBuildInvocationId = originBuildInvocationId;
        // Outcome is the only argument checked for null, and every other reference is stored as
        // given.
        this.outcome = Preconditions2.checkNotNull(outcome);
        this.cachingDisabledReasonCategory = cachingDisabledReasonCategory;
        this.nonCacheableReason = nonCacheableReason;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        // String fields are printed inside quotes, so a null originBuildInvocationId prints as
        // 'null' rather than as a bare null.
        return "MvnGoalExecutionFinished_1_0{" +
            "id=" + id +
            ", originBuildInvocationId='" + originBuildInvocationId + '\'' +
            ", outcome=" + outcome +
            ", cachingDisabledReasonCategory=" + cachingDisabledReasonCategory +
            ", nonCacheableReason='" + nonCacheableReason + '\'' +
            ", failureId=" + failureId +
            '}';
    }
}
