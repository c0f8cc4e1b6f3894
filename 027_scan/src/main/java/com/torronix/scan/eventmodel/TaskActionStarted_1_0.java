/*
 * Immutable event linking an id to a taskId, with equals and hashCode both based on those two
 * fields.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "5.6")
@PluginVersion(since = "2.4")
public class TaskActionStarted_1_0 implements EventData {

    public final long id;
    public final long taskId;

    @JsonCreator
    public TaskActionStarted_1_0(@HashId long id, @HashId long taskId) {
        this.id = id;
        this.taskId = taskId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the comparison uses getClass, an instance of a subclass never equals an instance
        // of this class.
        if (o == null || getClass() != o.getClass()) return false;

        TaskActionStarted_1_0 that = (TaskActionStarted_1_0) o;

        if (id != that.id) return false;
        return taskId == that.taskId;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32 bits, and the two results
        // are combined with the usual factor of 31. For example, id 1 and taskId 2 give 31 * 1 + 2
        // = 33.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (taskId ^ (taskId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TaskActionStarted_1_0{" +
                "id=" + id +
                ", taskId=" + taskId +
                '}';
    }
}
