/*
 * Immutable record linking an outcome to an attempt: its own id, the long id of the attempt, a
 * TestStatus value and a failure id. failureId is a boxed Long, so it may be null, while both ids
 * above are primitive and cannot be.
 */
package com.torronix.scan.bzl.test;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TestOutcome implements Reportable {

    public final long id;
    public final long testTargetAttemptId;
    public final TestStatus outcome;
    public final Long failureId;

    public TestOutcome(long id, long testTargetAttemptId, TestStatus outcome, Long failureId) {
        this.id = id;
        this.testTargetAttemptId = testTargetAttemptId;
        this.outcome = outcome;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "TestOutcome{" + "id=" + id + ", testTargetAttemptId=" + testTargetAttemptId + ", outcome=" + outcome + ", failureId=" + failureId + "}";
    }
}
