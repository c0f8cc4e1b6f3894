/*
 * Immutable record of one finished task, built by Jackson through its @JsonCreator constructor
 * from an id, a task path and an outcome. Each later TaskFinished version subclasses the one
 * before it and adds fields.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0", until = "3.5")
@PluginVersion(since = "1.0", until = "1.0")
public class TaskFinished_1_0 implements EventData {

    public final long id;
    public final String path;
    public final TaskOutcome_1 outcome;

    @JsonCreator
    public TaskFinished_1_0(@HashId long id, String path, TaskOutcome_1 outcome) {
        this.id = id;
        // Path and outcome pass through checkNotNull and its return value is stored. The id is a
        // primitive and is stored as given.
        this.path = checkNotNull(path);
        this.outcome = checkNotNull(outcome);
    }

    @Override
    public String toString() {
        return "TaskFinished_1_0{" +
            "id=" + id +
            ", path='" + path + '\'' +
            ", outcome=" + outcome +
            '}';
    }

}
