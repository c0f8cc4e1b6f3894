/*
 * Splits a test request's tests into partitions once, up front, and wires up the shared state of
 * an execution: one ProgressTracker over those partitions, one ExecutionEventReporter over the
 * tracker, and an ExecutionContext that bundles them with the id provider, cancellation token and
 * subscription. Callers build it with create, feed it executors and failures as they arrive, and
 * call run, which hands the context to an execution-package TestExecutor.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One execution of a test task's tests: they are split into partitions, executors are handed in as
 * they become ready (or a failure that ends the execution), and a partitioned test executor runs the
 * partitions on them.
 */
public final class PartitionedExecution {

    private final ProgressTracker progressTracker;
    private final ExecutionEventReporter eventReporter;
    private final ExecutionContext context;

    private PartitionedExecution(ProgressTracker progressTracker, ExecutionEventReporter eventReporter, ExecutionContext context) {
        this.progressTracker = progressTracker;
        this.eventReporter = eventReporter;
        this.context = context;
    }

    public static PartitionedExecution create(TestRequest request,
                                              Set<TestIdentifier> testIds,
                                              Integer unknownHistoryPartitionSize,
                                              Long maxPartitionSize,
                                              ExecutorListener listener,
                                              ExecutorSubscription executorSubscription,
                                              CancellationToken cancellationToken,
                                              Clock clock) {
        // The same provider goes into the context, so ids given later to retries continue after
        // the ids of the first partitions.
        PartitionIdProvider partitionIdProvider = new PartitionIdProvider();
        List<TestPartition> partitions = new ArrayList<>();
        // All partitions are drawn from the partitioner's iterator here, so the partition count is
        // fixed before any executor starts.
        TestPartitioner.create(testIds, partitionIdProvider, unknownHistoryPartitionSize)
            .withMaxPartitionSize(maxPartitionSize)
            .iterator(request)
            .forEachRemaining(partitions::add);
        ProgressTracker progressTracker = new ProgressTracker(partitions);
        ExecutionEventReporter eventReporter = new ExecutionEventReporter(progressTracker, listener, clock);
        return new PartitionedExecution(progressTracker, eventReporter,
            new ExecutionContext(request, progressTracker, eventReporter, partitionIdProvider, cancellationToken, executorSubscription));
    }

    public int getPartitionCount() {
        return progressTracker.getPartitions().size();
    }

    public void onExecutorStarted(TestExecutor executor) {
        eventReporter.onExecutorStarted(executor);
    }

    /**
     * Goes to the tracker, which finishes the execution on the first failure unless it had already
     * finished.
     */
    public void onFailure(Throwable failure) {
        progressTracker.reportFailure(failure);
    }

    /**
     * The fully qualified type is the execution package's TestExecutor, not the executor package's
     * one imported above. It runs the context's tests to their end and may be interrupted.
     */
    public void run(com.torronix.enterprise.testacceleration.client.execution.TestExecutor executor) throws InterruptedException {
        executor.execute(context);
    }

}
