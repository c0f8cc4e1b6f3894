/*
 * Task finished event that Jackson builds through its one constructor, which splits its thirteen
 * arguments between the 1_6 parent and the two fields kept here.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;

import java.util.Arrays;
import java.util.List;

/**
 * Adds the origin build's cache key and the message telling why the task was skipped. No
 * TaskFinished_1_7 class is in the files, so this extends TaskFinished_1_6.
 */
@GradleVersion(since = "5.0")
@PluginVersion(since = "3.0")
public class TaskFinished_1_8 extends TaskFinished_1_6 {

    /**
     * The array is kept as passed; the final field fixes only the reference, not the bytes inside
     * it.
     */
    @Nullable("when the outcome did not come from another build, or before the Gradle version that reports it")
    public final byte[] originBuildCacheKeyBytes;

    @Nullable("when the task was not skipped, or before the Gradle version that reports it")
    public final String skipReasonMessage;

    @JsonCreator
    public TaskFinished_1_8(@HashId long id, String path, TaskOutcome_1 outcome, @Nullable String skipMessage, boolean cacheable,
        @Nullable String cachingDisabledReasonCategory, @Nullable String cachingDisabledExplanation, @Nullable String originBuildInvocationId,
        @Nullable byte[] originBuildCacheKeyBytes, @Nullable Long originExecutionTime, boolean actionable, List<String> upToDateMessages,
        @Nullable String skipReasonMessage) {
        // originBuildCacheKeyBytes sits between originBuildInvocationId and originExecutionTime in
        // this signature but is skipped here, so the other eleven arguments reach the parent in
        // their own order.
        super(id, path, outcome, skipMessage, cacheable, cachingDisabledReasonCategory, cachingDisabledExplanation, originBuildInvocationId, originExecutionTime, actionable, upToDateMessages);
        this.originBuildCacheKeyBytes = originBuildCacheKeyBytes;
        this.skipReasonMessage = skipReasonMessage;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the key bytes as a list such as [1, 2] instead of the array's
        // identity, and prints null for a missing key; skipReasonMessage is listed next to
        // skipMessage rather than in field order.
        return "TaskFinished_1_8{" +
            "id=" + id +
            ", path='" + path + '\'' +
            ", outcome=" + outcome +
            ", skipMessage='" + skipMessage + '\'' +
            ", skipReasonMessage='" + skipReasonMessage + '\'' +
            ", cacheable=" + cacheable +
            ", cachingDisabledReasonCategory='" + cachingDisabledReasonCategory + '\'' +
            ", originBuildInvocationId='" + originBuildInvocationId + '\'' +
            ", originBuildCacheKeyBytes=" + Arrays.toString(originBuildCacheKeyBytes) +
            ", originExecutionTime=" + originExecutionTime +
            ", actionable=" + actionable +
            ", upToDateMessages=" + upToDateMessages +
            '}';
    }
}
