package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Event recorded when a task's creation is done; the id is its TaskRealizationStarted's.
 */
@GradleVersion(since = "4.9")
@PluginVersion(since = "2.0")
public class TaskRealizationFinished_1_0 implements EventData {

    public final long id;

    @JsonCreator
    public TaskRealizationFinished_1_0(@HashId long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TaskRealizationFinished_1_0{id=" + id + '}';
    }
}
