/*
 * Immutable notice that a partition has been put back in the queue, with its id and the test ids
 * it still holds. It does not implement ExecutionEvent, and it exposes its time through
 * getTimestamp rather than getInstant.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;

import java.time.Instant;
import java.util.Set;

/**
 * A partition goes back to the queue, with the tests it holds, because its session did not complete.
 */
public final class TestPartitionEvent {

    private final Instant timestamp;
    private final int partitionId;
    /**
     * Kept by reference, without a copy, so changes the caller makes to this set after create also
     * show through getTestIds.
     */
    private final Set<TestIdentifier> testIds;

    private TestPartitionEvent(Instant timestamp, int partitionId, Set<TestIdentifier> testIds) {
        this.timestamp = timestamp;
        this.partitionId = partitionId;
        this.testIds = testIds;
    }

    public static TestPartitionEvent create(Instant timestamp, int partitionId, Set<TestIdentifier> testIds) {
        return new TestPartitionEvent(timestamp, partitionId, testIds);
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public int getPartitionId() {
        return partitionId;
    }

    public Set<TestIdentifier> getTestIds() {
        return testIds;
    }

}
