/*
 * Holds the partitions waiting to run and hands them to worker threads, longest expected duration
 * first. take blocks until a partition is available or the progress tracker reports finished, and
 * addPartitions puts partitions back and wakes waiting takers. The queue, its notEmpty condition
 * and both wake-ups share one lock, so a taker cannot miss a signal between its check and its
 * wait.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.TestPartition;

import java.io.Serializable;
import java.time.Duration;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

class PartitionQueue {

    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final ProgressTracker progressTracker;
    private final Queue<TestPartition> queue;

    PartitionQueue(ProgressTracker progressTracker) {
        // The listener empties the queue and wakes all waiting takers when the tracker finishes.
        this.progressTracker = progressTracker
            .addListener((ProgressTracker.ProgressListener & Serializable) this::clearPartitions);
        List<TestPartition> partitions = progressTracker.getPartitions();
        // Only the duration order is reversed, so ids still break ties in ascending order:
        // partitions of 10s/id 4, 3s/id 1 and 3s/id 2 come out as 4, 1, 2.
        this.queue = new PriorityQueue<>(partitions.size(), Comparator.comparing((Function<TestPartition, Duration> & Serializable) TestPartition::getDuration).reversed()
            .thenComparing((Function<TestPartition, Integer> & Serializable) TestPartition::getId));
        queue.addAll(partitions);
    }

    Optional<TestPartition> take() throws InterruptedException {
        lock.lock();
        try {
            // The loop re-checks after every wake-up, so a spurious wake or a signal consumed by
            // another taker just waits again.
            while (queue.isEmpty() && !progressTracker.isFinished()) {
                notEmpty.await();
            }

            // The finished check comes first, so nothing is handed out after the tracker finishes
            // even if partitions remain. Otherwise the loop guarantees the queue is non-empty and
            // remove cannot throw.
            return progressTracker.isFinished()
                ? Optional.empty()
                : Optional.of(queue.remove());
        } finally {
            lock.unlock();
        }
    }

    void addPartitions(Collection<TestPartition> partitions) {
        // An empty collection returns at once, without taking the lock or waking anyone.
        if (partitions.isEmpty()) {
            return;
        }

        lock.lock();
        try {
            // After the tracker finishes, added partitions are dropped and no taker is woken.
            if (!progressTracker.isFinished()) {
                queue.addAll(partitions);
                notEmpty.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    private void clearPartitions() {
        lock.lock();
        try {
            queue.clear();
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

}
