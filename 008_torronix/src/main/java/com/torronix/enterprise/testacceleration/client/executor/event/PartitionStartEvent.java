/*
 * Immutable record of one partition run starting. It does not implement ExecutionEvent, so it
 * travels apart from the agent and file events, although it still has getInstant. The partition
 * id, its display name, its tests and the attempt data are passed to create and handed back
 * unchanged by the getters.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;

import java.time.Instant;
import java.util.Set;

/**
 * A partition starts on an executor: its id and name, its tests, and which attempt it is (0 for the
 * first run; a retry names the partition it retries).
 */
public final class PartitionStartEvent {

    private final int partitionId;
    private final String name;
    private final Instant instant;
    /**
     * The set is kept by reference and returned as is by getTestIds, so a caller that changes the
     * set it passed in also changes what this event reports.
     */
    private final Set<TestIdentifier> testIds;
    private final int attempt;
    /**
     * A nullable Integer, so a first run can pass null where a retry passes the id of the
     * partition it reruns, just as TestPartition.getOriginalId is null for partitions made by
     * create.
     */
    private final Integer retryOf;

    private PartitionStartEvent(int partitionId, String name, Instant instant, Set<TestIdentifier> testIds, int attempt, Integer retryOf) {
        this.partitionId = partitionId;
        this.name = name;
        this.instant = instant;
        this.testIds = testIds;
        this.attempt = attempt;
        this.retryOf = retryOf;
    }

    public static PartitionStartEvent create(int partitionId, String name, Instant instant, Set<TestIdentifier> testIds, int attempt, Integer retryOf) {
        return new PartitionStartEvent(partitionId, name, instant, testIds, attempt, retryOf);
    }

    public int getPartitionId() {
        return partitionId;
    }

    public String getName() {
        return name;
    }

    public Instant getInstant() {
        return instant;
    }

    public Set<TestIdentifier> getTestIds() {
        return testIds;
    }

    public int getAttempt() {
        return attempt;
    }

    public Integer getRetryOf() {
        return retryOf;
    }

}
