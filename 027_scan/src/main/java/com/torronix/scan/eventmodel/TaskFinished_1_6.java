/*
 * Replaces the enum reason for disabled caching with a string category and keeps the rest of the
 * 1_5 record. Its constructor takes the category where earlier versions took the enum. The
 * inherited enum field therefore always ends up null, and readers of this version find the reason
 * in cachingDisabledReasonCategory.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;

import java.util.List;

/**
 * @see TaskFinished_1_5
 */
@GradleVersion(since = "5.0")
@PluginVersion(since = "2.0")
public class TaskFinished_1_6 extends TaskFinished_1_5 {

    /**
     * A plain string, not a TaskOutputCachingDisabledReason_1, so it is not limited to that enum's
     * constants.
     */
    @Nullable("when task is cacheable")
    public String cachingDisabledReasonCategory;

    @JsonCreator
    public TaskFinished_1_6(@HashId long id, String path, TaskOutcome_1 outcome, @Nullable String skipMessage, boolean cacheable,
        @Nullable String cachingDisabledReasonCategory, @Nullable String cachingDisabledExplanation, @Nullable String originBuildInvocationId,
        @Nullable Long originExecutionTime, boolean actionable, List<String> upToDateMessages) {
        // The sixth argument is null, so the inherited cachingDisabledReason is never filled in
        // this version. For a category "x", toString shows cachingDisabledReasonCategory='x' and
        // cachingDisabledReason=null. The explanation and all later values are passed through
        // unchanged.
        super(id, path, outcome, skipMessage, cacheable, null, cachingDisabledExplanation, originBuildInvocationId, originExecutionTime, actionable, upToDateMessages);
        this.cachingDisabledReasonCategory = cachingDisabledReasonCategory;
    }

    @Override
    public String toString() {
        return "TaskFinished_1_6{" +
            "cachingDisabledReasonCategory='" + cachingDisabledReasonCategory + '\'' +
            ", originExecutionTime=" + originExecutionTime +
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
