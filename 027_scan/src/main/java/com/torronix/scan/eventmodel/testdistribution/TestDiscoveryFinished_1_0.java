package com.torronix.scan.eventmodel.testdistribution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

/**
 * A distributed test task finished discovering its tests, by the task's id. No file gives the
 * layout: it is written from the distribution store that sends it.
 */
public class TestDiscoveryFinished_1_0 implements EventData {

    public final long task;

    @JsonCreator
    public TestDiscoveryFinished_1_0(long task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return "TestDiscoveryFinished_1_0{task=" + task + '}';
    }
}
