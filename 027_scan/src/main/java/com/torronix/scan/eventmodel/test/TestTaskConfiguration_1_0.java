package com.torronix.scan.eventmodel.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

/**
 * A test task's fork settings as its tests start: the task's id, its maxParallelForks and its
 * forkEvery. No file gives the layout: it is written from the distribution store that sends it.
 */
public class TestTaskConfiguration_1_0 implements EventData {

    public final long task;
    public final int maxParallelForks;
    public final int forkEvery;

    @JsonCreator
    public TestTaskConfiguration_1_0(long task, int maxParallelForks, int forkEvery) {
        this.task = task;
        this.maxParallelForks = maxParallelForks;
        this.forkEvery = forkEvery;
    }

    @Override
    public String toString() {
        return "TestTaskConfiguration_1_0{task=" + task + ", maxParallelForks=" + maxParallelForks + ", forkEvery=" + forkEvery + '}';
    }
}
