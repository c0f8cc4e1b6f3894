package com.torronix.scan.eventmodel.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

/**
 * An executor started running a test task's tests: the task's id, the executor's id (the one its
 * tests name), its name, host (null when unknown), pool (null when none) and whether it is remote.
 * No file gives the layout: it is written from the distribution store that sends it.
 */
public class TestExecutorAssigned_1_0 implements EventData {

    public final long task;
    public final long id;
    public final String name;
    public final String hostname;
    public final String poolId;
    public final boolean remote;

    @JsonCreator
    public TestExecutorAssigned_1_0(long task, long id, String name, String hostname, String poolId, boolean remote) {
        this.task = task;
        this.id = id;
        this.name = name;
        this.hostname = hostname;
        this.poolId = poolId;
        this.remote = remote;
    }

    @Override
    public String toString() {
        return "TestExecutorAssigned_1_0{task=" + task + ", id=" + id + ", name=" + name + ", hostname=" + hostname + ", poolId=" + poolId + ", remote=" + remote + '}';
    }
}
