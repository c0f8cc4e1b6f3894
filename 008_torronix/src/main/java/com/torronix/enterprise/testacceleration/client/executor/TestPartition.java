package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecutionRequest;

import java.time.Duration;

/**
 * A batch of tests run by one executor, with its expected duration. A retry partition names the
 * partition whose failed tests it reruns and how many times they have been retried.
 */
public final class TestPartition {

    private final int id;
    private final Integer originalId;
    private final Duration duration;
    private final ExecutionRequest testPlan;
    private final int retryCount;

    private TestPartition(int id, Integer originalId, Duration duration, ExecutionRequest testPlan, int retryCount) {
        this.id = id;
        this.originalId = originalId;
        this.duration = duration;
        this.testPlan = testPlan;
        this.retryCount = retryCount;
    }

    public static TestPartition create(int id, Duration duration, ExecutionRequest testPlan) {
        return new TestPartition(id, null, duration, testPlan, 0);
    }

    public static TestPartition createRetry(int id, int originalId, ExecutionRequest testPlan, int retryCount) {
        return new TestPartition(id, originalId, Duration.ZERO, testPlan, retryCount);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return originalId == null ? "partition " + id : "partition " + id + " (retry " + retryCount + " of partition " + originalId + ")";
    }

    public Integer getOriginalId() {
        return originalId;
    }

    public Duration getDuration() {
        return duration;
    }

    public ExecutionRequest getTestPlan() {
        return testPlan;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Partitions share a session's capacity equally, and none needs a session to itself.
     */
    public long getWeight() {
        return 1;
    }

    public boolean isExclusive() {
        return false;
    }

    public int getTestCount() {
        return testPlan.getTestPlan().getTestIds().size();
    }

    @Override
    public String toString() {
        return "TestPartition{id=" + id + ", tests=" + testPlan.getTestPlan().getTestIds().size() + ", retryCount=" + retryCount + '}';
    }

}
