package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.util.List;

/**
 * Tests that run together on one executor.
 */
public final class TestBatch {

    private final List<TestId> testIds;

    public TestBatch(List<TestId> testIds) {
        this.testIds = testIds;
    }

    public List<TestId> getTestIds() {
        return testIds;
    }
}
