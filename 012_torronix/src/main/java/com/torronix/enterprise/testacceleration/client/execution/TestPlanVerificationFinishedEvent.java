/*
 * Reports a checked test plan to listeners as batches grouped by the Restriction they may run
 * under; the listener adapter's onTestPlanVerificationFinished receives it.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestBatch;

import java.util.List;
import java.util.Map;

/**
 * A test task's plan is checked: its tests by where they may run.
 */
public final class TestPlanVerificationFinishedEvent {

    /**
     * Stored as passed and not copied, so changes the creator makes to the map later show through
     * testsByRestriction().
     */
    private final Map<LocationAwareExecutionStep.Restriction, List<TestBatch>> testsByRestriction;

    public TestPlanVerificationFinishedEvent(Map<LocationAwareExecutionStep.Restriction, List<TestBatch>> testsByRestriction) {
        this.testsByRestriction = testsByRestriction;
    }

    public Map<LocationAwareExecutionStep.Restriction, List<TestBatch>> testsByRestriction() {
        return testsByRestriction;
    }
}
