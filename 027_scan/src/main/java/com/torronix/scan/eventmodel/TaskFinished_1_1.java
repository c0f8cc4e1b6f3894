/*
 * Extends the base task-finished record with an optional skip message. A rule ties that message to
 * the outcome so the two cannot disagree.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;

import static com.torronix.scan.eventmodel.Preconditions.checkState;

/**
 * @see TaskFinished_1_0
 */
@GradleVersion(since = "2.0", until = "3.5")
@PluginVersion(since = "1.1", until = "1.2")
@SuppressWarnings("unused")
public class TaskFinished_1_1 extends TaskFinished_1_0 {

    @Nullable("when skip message maps to a specific task outcome")
    public final String skipMessage;

    @JsonCreator
    public TaskFinished_1_1(@HashId long id, String path, TaskOutcome_1 outcome, @Nullable String skipMessage) {
        super(id, path, outcome);
        this.skipMessage = skipMessage;

        // A skip message is allowed only with outcome AVOIDED_FOR_UNKNOWN_REASON, so a message "x"
        // with any other outcome fails the check. The lambda builds the detail text "x, <outcome>"
        // only when it is needed. The check runs after the superclass has checked path and
        // outcome.
        checkState(skipMessage == null || outcome == TaskOutcome_1.AVOIDED_FOR_UNKNOWN_REASON, () -> skipMessage + ", " + outcome);
    }

    @Override
    public String toString() {
        return "TaskFinished_1_1{" +
            "skipMessage='" + skipMessage + '\'' +
            ", id=" + id +
            ", path='" + path + '\'' +
            ", outcome=" + outcome +
            '}';
    }

}
