package com.torronix.scan.eventmodel.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

/**
 * An executor finished running a test task's tests: the task's id and the executor's id. No file
 * gives the layout: it is written from the distribution store that sends it.
 */
public class TestExecutorReleased_1_0 implements EventData {

    public final long task;
    public final long id;

    @JsonCreator
    public TestExecutorReleased_1_0(long task, long id) {
        this.task = task;
        this.id = id;
    }

    @Override
    public String toString() {
        return "TestExecutorReleased_1_0{task=" + task + ", id=" + id + '}';
    }
}
