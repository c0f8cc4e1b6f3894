/*
 * Adds how long the reused result originally took, as a boxed Long so that an unknown time can be
 * null. Its constructor puts originExecutionTime between originBuildInvocationId and actionable.
 * Callers must therefore follow this order, not the TaskFinished_1_4 order. The super call
 * restores the 1_4 order and leaves the time out.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.eventmodel.task.TaskOutputCachingDisabledReason_1;

import java.util.List;

/**
 * @see TaskFinished_1_4
 */
@GradleVersion(since = "4.0")
@PluginVersion(since = "1.12", until = "1.16")
public class TaskFinished_1_5 extends TaskFinished_1_4 {

    /**
     * A boxed Long rather than a long, so that null can mean no time is known. In that case
     * toString prints "null".
     */
    @Nullable("when no original execution time available")
    public Long originExecutionTime;

    @JsonCreator
    public TaskFinished_1_5(@HashId long id, String path, TaskOutcome_1 outcome, @Nullable String skipMessage, boolean cacheable,
        @Nullable TaskOutputCachingDisabledReason_1 cachingDisabledReason, @Nullable String cachingDisabledExplanation,
        @Nullable String originBuildInvocationId, @Nullable Long originExecutionTime, boolean actionable, List<String> upToDateMessages) {
        // Passes the ten inherited values in the 1_4 constructor order, with originExecutionTime
        // left out. The time is assigned only after the superclass chain has run all its checks.
        super(id, path, outcome, skipMessage, cacheable, cachingDisabledReason, cachingDisabledExplanation, originBuildInvocationId, actionable, upToDateMessages);
        this.originExecutionTime = originExecutionTime;
    }

    @Override
    public String toString() {
        return "TaskFinished_1_5{" +
            "originExecutionTime=" + originExecutionTime +
            ", originBuildInvocationId='" + originBuildInvocationId + '\'' +
            ", actionable=" + actionable +
            ", upToDateMessages=" + upToDateMessages +
            ", cachingDisabledReason=" + cachingDisabledReason +
            ", cachingDisabledExplanation='" + cachingDisabledExplanation + '\'' +
            ", cacheable=" + cacheable +
            ", skipMessage='" + skipMessage + '\'' +
            ", id=" + id +
            ", path='" + path + '\'' +
            ", outcome=" + outcome +
            '}';
    }

}
