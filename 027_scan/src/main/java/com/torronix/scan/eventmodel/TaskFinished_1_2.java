/*
 * Adds a cacheable flag to the 1_1 record. All earlier fields and the skip-message rule come from
 * the superclass constructor, which runs first.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;

@GradleVersion(since = "2.0", until = "3.5")
@PluginVersion(since = "1.3", until = "1.5")
@SuppressWarnings("unused")
public class TaskFinished_1_2 extends TaskFinished_1_1 {

    /**
     * Primitive flag stored as given. No rule in this class ties it to the skip message or the
     * outcome.
     */
    public final boolean cacheable;

    @JsonCreator
    public TaskFinished_1_2(@HashId long id, String path, TaskOutcome_1 outcome, @Nullable String skipMessage, boolean cacheable) {
        super(id, path, outcome, skipMessage);
        this.cacheable = cacheable;
    }

    @Override
    public String toString() {
        // Lists the new field first and then the inherited ones, the order every TaskFinished
        // version here follows.
        return "TaskFinished_1_2{" +
            "cacheable=" + cacheable +
            ", skipMessage='" + skipMessage + '\'' +
            ", id=" + id +
            ", path='" + path + '\'' +
            ", outcome=" + outcome +
            '}';
    }

}
