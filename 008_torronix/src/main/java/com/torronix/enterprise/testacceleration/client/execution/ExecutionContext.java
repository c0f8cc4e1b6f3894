/*
 * Bundles what one execution of a test task runs with, so the execution code can pass a single
 * object around. Its constructor and accessors are package-private, so only code in this package
 * builds or reads it. The event reporter given here is also the queue that hands executors to the
 * session pool. It is kept together with the progress tracker that ends that queue.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorSubscription;

/**
 * What one execution of a test task runs with: its request, the progress of its partitions, the
 * executors that became ready, the partition ids, its cancellation, and the executors it subscribed to.
 */
public final class ExecutionContext {

    private final TestRequest request;
    private final ProgressTracker progressTracker;
    private final ExecutionEventReporter eventReporter;
    private final PartitionIdProvider partitionIdProvider;
    private final CancellationToken cancellationToken;
    private final ExecutorSubscription executorSubscription;

    /**
     * Stores each part as given, with no checks; the caller must build the event reporter on the
     * same progress tracker so that take() ends when this execution finishes.
     */
    ExecutionContext(TestRequest request, ProgressTracker progressTracker, ExecutionEventReporter eventReporter, PartitionIdProvider partitionIdProvider,
                     CancellationToken cancellationToken, ExecutorSubscription executorSubscription) {
        this.request = request;
        this.progressTracker = progressTracker;
        this.eventReporter = eventReporter;
        this.partitionIdProvider = partitionIdProvider;
        this.cancellationToken = cancellationToken;
        this.executorSubscription = executorSubscription;
    }

    TestRequest request() {
        return request;
    }

    ProgressTracker progressTracker() {
        return progressTracker;
    }

    ExecutionEventReporter eventReporter() {
        return eventReporter;
    }

    PartitionIdProvider partitionIdProvider() {
        return partitionIdProvider;
    }

    CancellationToken cancellationToken() {
        return cancellationToken;
    }

    ExecutorSubscription executorSubscription() {
        return executorSubscription;
    }

}
