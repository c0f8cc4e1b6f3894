package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

/**
 * The task graph calculation of the same id is done: the task paths requested and excluded, both
 * null when it failed, and its failure's id, if any.
 */
public class TaskGraphCalculationFinished_1_2 implements EventData {

    public final long id;

    public final List<String> requestedTaskPaths;

    public final List<String> excludedTaskPaths;

    public final Long failureId;

    @JsonCreator
    public TaskGraphCalculationFinished_1_2(@HashId long id, List<String> requestedTaskPaths, List<String> excludedTaskPaths, Long failureId) {
        this.id = id;
        this.requestedTaskPaths = requestedTaskPaths;
        this.excludedTaskPaths = excludedTaskPaths;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "TaskGraphCalculationFinished_1_2{" + "id=" + id + ", requestedTaskPaths=" + requestedTaskPaths + ", excludedTaskPaths=" + excludedTaskPaths + ", failureId=" + failureId + '}';
    }
}
