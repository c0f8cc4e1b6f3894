/*
 * Finish event that holds only an id. Unlike TaskGraphWhenReadyExecutionStarted_1_0, it carries no
 * build path.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.9")
@PluginVersion(since = "1.14")
public class TaskGraphWhenReadyExecutionFinished_1_0 implements EventData {

    public final long id;

    @JsonCreator
    public TaskGraphWhenReadyExecutionFinished_1_0(@HashId long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TaskGraphWhenReadyExecutionFinished_1_0{" +
            "id=" + id +
            '}';
    }

}
