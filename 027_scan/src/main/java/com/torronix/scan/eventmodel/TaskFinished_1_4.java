/*
 * Adds three facts to the 1_3 record: the invocation id a reused result came from, an actionable
 * flag, and the messages behind the up-to-date decision. The constructor first hands the seven
 * inherited values to the superclass, so the skip-message rule is checked before the new fields
 * are assigned.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.eventmodel.task.TaskOutputCachingDisabledReason_1;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;

/**
 * @see TaskFinished_1_3
 */
@GradleVersion(since = "4.0")
@PluginVersion(since = "1.8", until = "1.11")
public class TaskFinished_1_4 extends TaskFinished_1_3 {

    /**
     * Null in the cases listed in the annotation. No check in this class links it to the outcome.
     */
    @Nullable("when task is not UP_TO_DATE or FROM_CACHE or Task.setDidWork(false) set or information not available from Gradle < 4.0")
    public final String originBuildInvocationId;

    /**
     * Primitive flag stored as given, with no rule tying it to the outcome.
     */
    public final boolean actionable;

    public final List<String> upToDateMessages;

    @JsonCreator
    public TaskFinished_1_4(@HashId long id, String path, TaskOutcome_1 outcome, @Nullable String skipMessage, boolean cacheable,
        @Nullable TaskOutputCachingDisabledReason_1 cachingDisabledReason, @Nullable String cachingDisabledExplanation, @Nullable String originBuildInvocationId,
        boolean actionable, List<String> upToDateMessages) {

        super(id, path, outcome, skipMessage, cacheable, cachingDisabledReason, cachingDisabledExplanation);
        this.originBuildInvocationId = originBuildInvocationId;
        this.actionable = actionable;
        // The stored list is whatever checkNonNullValues returns for the passed list, so the
        // entries are checked here. The list is printed by its own toString.
        this.upToDateMessages = checkNonNullValues(upToDateMessages);
    }

    @Override
    public String toString() {
        return "TaskFinished_1_4{" +
            "originBuildInvocationId='" + originBuildInvocationId + '\'' +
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
