/*
 * Runs test partitions on pooled sessions and blocks until every started partition has finished.
 * execute builds a per-run queue, retry scheduler and session pool. PartitionRunner then takes
 * partitions from the queue until it is exhausted, acquires a session that passes the blocking
 * rules for each one, and collects the resulting futures. The caller waits on all of them and then
 * raises any failure recorded by the progress tracker, turning an interrupt into an
 * InterruptedException. Across calls, only the session id provider is shared.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.java.util.ComparableDuration;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;

import java.io.Serializable;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Runs the queued test partitions concurrently on pooled sessions,
 * synchronously waiting for all partitions to be executed.
 */
public final class PartitionedTestExecutor implements TestExecutor {

    private final CoverageOutputHandler outputHandler;
    private final ExecutionEventListener listener;
    private final Clock clock;
    /**
     * Created once per executor, so session ids come from one provider across every execute call
     * and pool.
     */
    private final SessionIdProvider sharedState;

    public PartitionedTestExecutor(CoverageOutputHandler outputHandler,
                                   ExecutionEventListener listener,
                                   Clock clock) {
        this.sharedState = new SessionIdProvider();
        this.outputHandler = outputHandler;
        this.listener = listener;
        this.clock = clock;
    }

    @Override
    public void execute(ExecutionContext context) throws InterruptedException {
        ProgressTracker progressTracker = context.progressTracker();

        PartitionQueue partitionQueue = new PartitionQueue(progressTracker);
        // The retry scheduler puts retried partitions back into the same queue that the runner
        // drains.
        RetryScheduler retryScheduler = RetryScheduler.create(context.request().retryConfig(), progressTracker, partitionQueue, context.partitionIdProvider());
        ExecutionEventReporter eventReporter = context.eventReporter();

        // Closing the pool in try-with-resources happens only after all partitions have been
        // awaited, and it also happens when that wait throws.
        try (TestSessionPool sessionPool = new TestSessionPool(partitionQueue, eventReporter, progressTracker, outputHandler, sharedState, listener, clock)) {
            PartitionRunner partitionRunner = new PartitionRunner(context, partitionQueue, sessionPool);

            // This returns once the queue yields no more partitions or the thread is interrupted,
            // so some futures may still be running.
            List<CompletableFuture<?>> executions = partitionRunner.runPartitions(retryScheduler);

            // Awaiting comes first, so a tracker failure is raised only after every started
            // partition has settled.
            runAndRethrow(() -> {
                awaitAll(executions);
                progressTracker.getFailure().ifPresent(failure -> { throw failure; });
            });
        }
    }

    private static void awaitAll(List<CompletableFuture<?>> partitionExecutions) {
        // `join()` does not respond to interruptions of the running thread, so this waits for all partitions
        CompletableFuture.allOf(partitionExecutions.toArray(new CompletableFuture<?>[0])).join();
    }


    /**
     * The interrupt flag is read and cleared both before and after the action; if either read is
     * set, an InterruptedException is thrown with any action failure attached as suppressed.
     * Otherwise the action's RuntimeException, such as a CompletionException from join, is
     * rethrown unchanged.
     */
    private static void runAndRethrow(Runnable action) throws InterruptedException {
        boolean interruptedBefore = Thread.interrupted();

        RuntimeException failureThrownByAction = null;
        try {
            action.run();
        } catch (RuntimeException e) {
            failureThrownByAction = e;
        }

        if (!interruptedBefore && !Thread.interrupted()) {
            if (failureThrownByAction != null) {
                throw failureThrownByAction;
            }
            return;
        }
        InterruptedException interruptedException = new InterruptedException();
        if (failureThrownByAction != null) {
            interruptedException.addSuppressed(failureThrownByAction);
        }
        throw interruptedException;
    }

    /**
     * This is an inner class, so it uses the outer listener and clock.
     */
    class PartitionRunner {

        private final PartitionQueue partitionQueue;
        private final TestSessionPool sessionPool;
        private final Duration partitionTimeout;
        private final CancellationToken cancellationToken;
        private final ExecutorSubscription executorSubscription;
        /**
         * A null value for maxWeight, maxExecutions or sessionIdleTimeout switches that limit off
         * in the checks below.
         */
        private final Long maxWeight;
        private final Integer maxExecutions;
        private final Duration sessionIdleTimeout;

        PartitionRunner(ExecutionContext context,
                        PartitionQueue partitionQueue,
                        TestSessionPool sessionPool) {

            ExecutionOptions options = context.request().executionOptions();

            this.partitionQueue = partitionQueue;
            this.sessionPool = sessionPool;
            this.partitionTimeout = options.partitionTimeout();
            this.cancellationToken = context.cancellationToken();
            this.executorSubscription = context.executorSubscription();
            this.maxWeight = context.request().maxWeight();
            this.maxExecutions = options.maxExecutions();
            this.sessionIdleTimeout = options.sessionIdleTimeout();
        }

        List<CompletableFuture<?>> runPartitions(RetryScheduler rescheduler) {
            List<CompletableFuture<?>> executions = new ArrayList<>();
            try {
                schedulePartitions(executions, rescheduler);
            } catch (InterruptedException e) {
                // Cancel the partitions that are already running
                cancellationToken.cancel();
                // Restore the interrupt flag
                Thread.currentThread().interrupt();
            }
            return executions;
        }

        private void schedulePartitions(List<CompletableFuture<?>> executions, RetryScheduler rescheduler) throws InterruptedException {
            Optional<TestPartition> result;

            // take returns an empty Optional when no partitions remain, which ends scheduling.
            while ((result = partitionQueue.take()).isPresent()) {
                TestPartition partition = result.get();

                // acquire waits up to partitionTimeout for a session that canRun accepts. An empty
                // result means this partition is not started and gets no future. The lambdas are
                // also cast to Serializable.
                sessionPool.acquire(partitionTimeout, executorSubscription, (Predicate<TestSession> & Serializable) session -> canRun(partition, session))
                        .map((Function<TestSession, CompletableFuture<Void>> & Serializable) session -> startSession(partition, session, rescheduler))
                        .ifPresent(executions::add);
            }
        }

        private CompletableFuture<Void> startSession(TestPartition partition, TestSession session, RetryScheduler rescheduler) {
            // Each partition gets its own chain: the caller's listener through the adapter comes
            // first, then the reschedule listener for this partition, with test id tracking
            // wrapped around both.
            TestIdTrackingListener listenerToUse = new TestIdTrackingListener(new CompositeExecutionListener(
                new ListenerAdapter(listener),
                new RescheduleListener(partition, rescheduler)
            ));

            // The session is released only if execution completes normally; an exceptional
            // completion passes through to the returned future, where awaitAll surfaces it.
            return session.execute(partition, listenerToUse).thenRun(() -> sessionPool.release(session));
        }

        private boolean canRun(TestPartition partition, TestSession session) {
            return !isBlocked(partition, session);
        }

        /**
         * Any single condition is enough to block the session for this partition.
         */
        private boolean isBlocked(TestPartition partition, TestSession session) {
            return isExclusive(partition, session)
                || exceedsWeight(partition, session)
                || maxExecutionsReached(session)
                || sessionIdleExpired(session);
        }

        /**
         * An exclusive partition needs a session with nothing running on it.
         */
        private boolean isExclusive(TestPartition partition, TestSession session) {
            return partition.isExclusive() && session.getRunningWeight() > 0;
        }

        /**
         * With maxWeight 10, a session at weight 6 rejects a partition of weight 5, since 11 is
         * more than 10. A session at weight 0 accepts even a partition of weight 20.
         */
        private boolean exceedsWeight(TestPartition partition, TestSession session) {
            // don't ever block empty workers
            if (session.getRunningWeight() == 0) {
                return false;
            }
            return maxWeight != null
                && session.getRunningWeight() + partition.getWeight() > maxWeight;
        }

        /**
         * Only reusable sessions are limited; with maxExecutions 3, a session that has run 3 times
         * is blocked.
         */
        private boolean maxExecutionsReached(TestSession session) {
            return maxExecutions != null
                && session.isReusable()
                && session.getExecutionCount() >= maxExecutions;
        }

        /**
         * Only applies to reusable sessions that have run at least once, when the time since their
         * last use is longer than the idle timeout.
         */
        private boolean sessionIdleExpired(TestSession session) {
            return sessionIdleTimeout != null
                && session.isReusable()
                && session.getExecutionCount() > 0
                && ComparableDuration.of(Duration.between(session.getLastUsed(), clock.instant())).isLongerThan(sessionIdleTimeout);
        }

    }

}
