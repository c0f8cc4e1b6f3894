package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the partitions of an execution, retries included, that have not completed yet, and those of
 * them running now. The execution is finished when none remain or when a failure is reported; listeners
 * are told once, then. Failures reported after the first are attached to it, unless the execution had
 * finished without one. A partition completes when the session that ran it closes, so the pool keeps
 * idle only as many sessions as partitions wait to start.
 */
final class ProgressTracker {

    @FunctionalInterface
    interface ProgressListener {
        void finished();
    }

    interface RetryListener {
        void scheduleRetry(TestPartition partition);

        void discardRetry(TestPartition partition);
    }

    private final List<TestPartition> partitions;
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    private volatile RetryListener retryListener;
    private int pending;
    private int running;
    private boolean finished;
    private final FailureCollector failures = new FailureCollector();

    ProgressTracker(List<TestPartition> partitions) {
        this.partitions = Collections.unmodifiableList(new ArrayList<>(partitions));
        this.pending = partitions.size();
        this.finished = partitions.isEmpty();
    }

    ProgressTracker addListener(ProgressListener listener) {
        listeners.add(listener);
        return this;
    }

    ProgressTracker withRetryListener(RetryListener listener) {
        this.retryListener = listener;
        return this;
    }

    List<TestPartition> getPartitions() {
        return partitions;
    }

    synchronized int getPoolSize() {
        return Math.max(0, pending - running);
    }

    synchronized void reportStarted(TestPartition partition) {
        running++;
    }

    synchronized boolean isFinished() {
        return finished;
    }

    synchronized void addRetry(TestPartition retryPartition) {
        pending++;
    }

    /**
     * A completed partition has its prepared retry queued before it stops counting, so the execution
     * does not finish between the two.
     */
    void reportCompleted(Collection<TestPartition> completed) {
        RetryListener listener = retryListener;
        for (TestPartition partition : completed) {
            if (listener != null) {
                listener.scheduleRetry(partition);
            }
            boolean nowFinished;
            synchronized (this) {
                running--;
                nowFinished = --pending == 0 && !finished;
                finished |= nowFinished;
            }
            if (nowFinished) {
                notifyFinished();
            }
        }
    }

    /**
     * Partitions that will run again as a whole (their session did not complete) have their prepared
     * retries dropped; they still count as pending.
     */
    void reportRescheduled(Collection<TestPartition> rescheduled) {
        synchronized (this) {
            running -= rescheduled.size();
        }
        RetryListener listener = retryListener;
        if (listener != null) {
            rescheduled.forEach(listener::discardRetry);
        }
    }

    void reportFailure(Throwable failure) {
        synchronized (this) {
            if (finished && failures.hasNoFailures()) {
                return;
            }
            failures.addFailure(failure);
            if (finished) {
                return;
            }
            this.finished = true;
        }
        notifyFinished();
    }

    Optional<TestAccelerationException> getFailure() {
        return failures.takeFailure();
    }

    private void notifyFinished() {
        listeners.forEach(ProgressListener::finished);
    }

}
