package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.eventmodel.maven.goal.MvnGoalExecutionCachingDisabledReasonCategory_1;
import com.torronix.scan.model.events.execution.ExecutionOutcome;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TimedTaskOutcomeEvent implements Reportable {

    public final long id;
    public final String originBuildInvocationId;
    public final Long originExecutionTime;
    public final ExecutionOutcome outcome;
    public final MvnGoalExecutionCachingDisabledReasonCategory_1 cachingDisabledReasonCategory;
    public final String nonCacheableReason;
    public final Long failureId;

    public TimedTaskOutcomeEvent(long id, String originBuildInvocationId, Long originExecutionTime, ExecutionOutcome outcome, MvnGoalExecutionCachingDisabledReasonCategory_1 cachingDisabledReasonCategory, String nonCacheableReason, Long failureId) {
        this.id = id;
        this.originBuildInvocationId = originBuildInvocationId;
        this.originExecutionTime = originExecutionTime;
        this.outcome = outcome;
        this.cachingDisabledReasonCategory = cachingDisabledReasonCategory;
        this.nonCacheableReason = nonCacheableReason;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "TimedTaskOutcomeEvent{" + "id=" + id + ", originBuildInvocationId=" + originBuildInvocationId + ", originExecutionTime=" + originExecutionTime + ", outcome=" + outcome + ", cachingDisabledReasonCategory=" + cachingDisabledReasonCategory + ", nonCacheableReason=" + nonCacheableReason + ", failureId=" + failureId + "}";
    }
}
