package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the partitions of an execution, retries included, that have not completed yet. The execution
 * is finished when none remain or when a failure is reported; listeners are told once, then.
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
    private boolean finished;
    private RuntimeException failure;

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
    void partitionCompleted(TestPartition partition) {
        RetryListener listener = retryListener;
        if (listener != null) {
            listener.scheduleRetry(partition);
        }
        boolean nowFinished;
        synchronized (this) {
            nowFinished = --pending == 0 && !finished;
            finished |= nowFinished;
        }
        if (nowFinished) {
            notifyFinished();
        }
    }

    /**
     * A partition that will run again as a whole (its executor went away) has its prepared retry dropped.
     */
    void partitionRescheduled(TestPartition partition) {
        RetryListener listener = retryListener;
        if (listener != null) {
            listener.discardRetry(partition);
        }
    }

    void reportFailure(RuntimeException failure) {
        synchronized (this) {
            if (finished) {
                return;
            }
            this.failure = failure;
            this.finished = true;
        }
        notifyFinished();
    }

    synchronized Optional<RuntimeException> getFailure() {
        return Optional.ofNullable(failure);
    }

    private void notifyFinished() {
        listeners.forEach(ProgressListener::finished);
    }

}
