/*
 * Adds an id to the finished event for the graph calculation. The path lists and their checks come
 * unchanged from TaskGraphCalculationFinished_1_0, whose constructor runs before the id is set.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

/**
 * @see TaskGraphCalculationFinished_1_0
 */
@GradleVersion(since = "4.0")
@PluginVersion(since = "1.12")
public class TaskGraphCalculationFinished_1_1 extends TaskGraphCalculationFinished_1_0 {

    public final long id;

    @JsonCreator
    public TaskGraphCalculationFinished_1_1(@HashId long id, List<String> requestedTaskPaths, List<String> excludedTaskPaths) {
        super(requestedTaskPaths, excludedTaskPaths);
        this.id = id;
    }

    @Override
    public String toString() {
        return "TaskGraphCalculationFinished_1_1{" +
            "id=" + id +
            ", requestedTaskPaths=" + requestedTaskPaths +
            ", excludedTaskPaths=" + excludedTaskPaths +
            '}';
    }
}
