package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;

import java.util.Set;

/**
 * The tests of a partition are run again on another executor.
 */
public final class TestPartitionRescheduledEvent {

    private final Set<TestId> testIds;

    public TestPartitionRescheduledEvent(Set<TestId> testIds) {
        this.testIds = testIds;
    }

    public Set<TestId> testIds() {
        return testIds;
    }
}
