/*
 * Adds why caching of task output was turned off, as an enum reason and a free-text explanation,
 * both optional. The superclass chain checks path, outcome and the skip-message rule first, and
 * then both new values are stored exactly as given. Nothing checks them against the cacheable flag
 * or against each other, so each can be null on its own.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.eventmodel.task.TaskOutputCachingDisabledReason_1;

/**
 * @see TaskFinished_1_2
 */
@GradleVersion(since = "2.0", until = "3.5")
@PluginVersion(since = "1.6", until = "1.16")
@SuppressWarnings("unused")
public class TaskFinished_1_3 extends TaskFinished_1_2 {

    /**
     * Null in the cases named in the annotation. TaskFinished_1_6 always passes null here and
     * keeps a string category in its own field instead.
     */
    @Nullable("when task is cacheable, or no reason is known, or using Gradle 5.0+ and build scan plugin 2.0+")
    public final TaskOutputCachingDisabledReason_1 cachingDisabledReason;

    /**
     * Free text kept next to the reason. Neither field requires the other, so the explanation may
     * be set while the reason is null.
     */
    @Nullable("when task is cacheable, or no reason is known, or using Gradle 5.0+ and build scan plugin 2.0+")
    public final String cachingDisabledExplanation;

    @JsonCreator
    public TaskFinished_1_3(@HashId long id, String path, TaskOutcome_1 outcome, @Nullable String skipMessage, boolean cacheable,
        @Nullable TaskOutputCachingDisabledReason_1 cachingDisabledReason, @Nullable String cachingDisabledExplanation) {
        super(id, path, outcome, skipMessage, cacheable);
        this.cachingDisabledReason = cachingDisabledReason;
        this.cachingDisabledExplanation = cachingDisabledExplanation;
    }

    @Override
    public String toString() {
        return "TaskFinished_1_3{" +
            "cachingDisabledReason=" + cachingDisabledReason +
            ", cachingDisabledExplanation='" + cachingDisabledExplanation + '\'' +
            ", cacheable=" + cacheable +
            ", skipMessage='" + skipMessage + '\'' +
            ", id=" + id +
            ", path='" + path + '\'' +
            ", outcome=" + outcome +
            '}';
    }

}
