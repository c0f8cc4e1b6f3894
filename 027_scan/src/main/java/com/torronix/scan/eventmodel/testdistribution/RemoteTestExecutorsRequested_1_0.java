package com.torronix.scan.eventmodel.testdistribution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

/**
 * A test task asked for remote executors: the task's id and how many it asked for. No file gives
 * the layout: it is written from the distribution store that sends it.
 */
public class RemoteTestExecutorsRequested_1_0 implements EventData {

    public final long task;
    public final int compatibleExecutors;

    @JsonCreator
    public RemoteTestExecutorsRequested_1_0(long task, int compatibleExecutors) {
        this.task = task;
        this.compatibleExecutors = compatibleExecutors;
    }

    @Override
    public String toString() {
        return "RemoteTestExecutorsRequested_1_0{task=" + task + ", compatibleExecutors=" + compatibleExecutors + '}';
    }
}
