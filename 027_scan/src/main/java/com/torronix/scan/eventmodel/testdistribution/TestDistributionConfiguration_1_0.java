package com.torronix.scan.eventmodel.testdistribution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

import java.util.Set;

/**
 * A test task's test distribution settings: the task's id, the executor limits (no remote limit:
 * null), whether remote executors are preferred, how long to wait for them in milliseconds, whether
 * retries run in the same JVM and the requirements executors must meet. No file gives the layout:
 * it is written from the distribution store that sends it.
 */
public class TestDistributionConfiguration_1_0 implements EventData {

    public final long task;
    public final int maxLocalExecutors;
    public final Integer maxRemoteExecutors;
    public final boolean remoteExecutionPreferred;
    public final long waitTimeout;
    public final boolean retryInSameJvm;
    public final Set<String> requirements;

    @JsonCreator
    public TestDistributionConfiguration_1_0(long task, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, long waitTimeout, boolean retryInSameJvm, Set<String> requirements) {
        this.task = task;
        this.maxLocalExecutors = maxLocalExecutors;
        this.maxRemoteExecutors = maxRemoteExecutors;
        this.remoteExecutionPreferred = remoteExecutionPreferred;
        this.waitTimeout = waitTimeout;
        this.retryInSameJvm = retryInSameJvm;
        this.requirements = requirements;
    }

    @Override
    public String toString() {
        return "TestDistributionConfiguration_1_0{task=" + task + ", maxLocalExecutors=" + maxLocalExecutors + ", maxRemoteExecutors=" + maxRemoteExecutors + ", remoteExecutionPreferred=" + remoteExecutionPreferred + ", waitTimeout=" + waitTimeout + ", retryInSameJvm=" + retryInSameJvm + ", requirements=" + requirements + '}';
    }
}
