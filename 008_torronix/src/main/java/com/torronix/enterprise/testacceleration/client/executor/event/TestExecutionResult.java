/*
 * Immutable outcome of one partition run, built only through its five static factories. Each
 * factory fixes the status and fills the other fields to suit it. Only completed carries a retry
 * count and retry sets, and only failed and recoverableFailure carry a Throwable. Callers read the
 * status through outcome() and use OutcomeKind.isSkipped to tell a finished run from one that did
 * not reach its end.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestSelector;

import java.time.Instant;
import java.util.Collections;
import java.util.Set;

/**
 * How a partition's execution ended: it ran to the end (its tests passed or not, with the failed tests
 * it may retry), it failed (an error, or a recoverable one after which it runs again elsewhere), or it
 * did not finish (its executor stopped, or it was cancelled).
 */
public final class TestExecutionResult {

    private final Instant instant;
    private final OutcomeKind outcome;
    /**
     * Can only be nonzero through completed; every other factory passes 0.
     */
    private final int retries;
    /**
     * For every factory except completed this is Collections.emptySet(), which is immutable, so a
     * caller must not try to add to it.
     */
    private final Set<TestIdentifier> failedRetryableTests;
    private final Set<TestSelector> retrySelectors;
    /**
     * Null for completed, incomplete and cancelled results, so a caller should check getFailure
     * for null before using it.
     */
    private final Throwable failure;

    /**
     * Each result wraps its status in a new OutcomeKind, so two results with the same status do
     * not share one OutcomeKind instance.
     */
    private TestExecutionResult(Instant instant, OutcomeKind.Status status, int retries, Set<TestIdentifier> failedRetryableTests, Set<TestSelector> retrySelectors, Throwable failure) {
        this.instant = instant;
        this.outcome = new OutcomeKind(status);
        this.retries = retries;
        this.failedRetryableTests = failedRetryableTests;
        this.retrySelectors = retrySelectors;
        this.failure = failure;
    }

    public static TestExecutionResult completed(Instant instant, boolean passed, int retries, Set<TestIdentifier> failedRetryableTests, Set<TestSelector> retrySelectors) {
        // The passed flag selects PASSED when true and FAILED when false. The two sets are stored
        // by reference, with no copy and no null check.
        return new TestExecutionResult(instant, passed ? OutcomeKind.Status.PASSED : OutcomeKind.Status.FAILED, retries, failedRetryableTests, retrySelectors, null);
    }

    public static TestExecutionResult failed(Instant instant, Throwable failure) {
        return new TestExecutionResult(instant, OutcomeKind.Status.ERROR, 0, Collections.emptySet(), Collections.emptySet(), failure);
    }

    public static TestExecutionResult recoverableFailure(Instant instant, Throwable failure) {
        return new TestExecutionResult(instant, OutcomeKind.Status.RECOVERABLE_ERROR, 0, Collections.emptySet(), Collections.emptySet(), failure);
    }

    public static TestExecutionResult incomplete(Instant instant) {
        return new TestExecutionResult(instant, OutcomeKind.Status.INCOMPLETE, 0, Collections.emptySet(), Collections.emptySet(), null);
    }

    public static TestExecutionResult cancelled(Instant instant) {
        return new TestExecutionResult(instant, OutcomeKind.Status.CANCELLED, 0, Collections.emptySet(), Collections.emptySet(), null);
    }

    public Instant getInstant() {
        return instant;
    }

    public OutcomeKind outcome() {
        return outcome;
    }

    public int getRetries() {
        return retries;
    }

    public Set<TestIdentifier> getFailedRetryableTests() {
        return failedRetryableTests;
    }

    public Set<TestSelector> getRetrySelectors() {
        return retrySelectors;
    }

    public Throwable getFailure() {
        return failure;
    }

    @Override
    public String toString() {
        // The failure part is added only when there is one. For example, a cancelled result prints
        // TestExecutionResult{CANCELLED}, while a failed one prints the status, a comma and the
        // failure's own toString.
        return "TestExecutionResult{" + outcome.status() + (failure == null ? "" : ", " + failure) + "}";
    }

    /**
     * OutcomeKind has a private constructor, so only TestExecutionResult can create one.
     */
    public static final class OutcomeKind {

        public enum Status {
            PASSED, FAILED, ERROR, RECOVERABLE_ERROR, INCOMPLETE, CANCELLED
        }

        private final Status status;

        private OutcomeKind(Status status) {
            this.status = status;
        }

        public Status status() {
            return status;
        }

        /**
         * The partition did not run to its end, so its tests that started and did not finish count as
         * skipped.
         */
        public boolean isSkipped() {
            // True for four of the six statuses: ERROR, RECOVERABLE_ERROR, INCOMPLETE and
            // CANCELLED. For example, a recoverableFailure result counts as skipped, while
            // completed with passed set to false gives FAILED, which is not skipped.
            return status != Status.PASSED && status != Status.FAILED;
        }

    }

}
