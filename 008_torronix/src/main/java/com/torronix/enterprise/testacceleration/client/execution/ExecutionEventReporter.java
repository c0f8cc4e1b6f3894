/*
 * Queues the executors of one execution and hands them to the session pool. A started executor and
 * a returned executor enter the queue the same way, at the back. take() blocks until an executor
 * is queued or the progress tracker reports the execution finished, and the tracker's listener
 * wakes it for the latter. Requests for more executors only produce an event for the listener.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorsRequestedEvent;

import java.io.Serializable;
import java.time.Clock;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The executors of one execution as they report ready, queued for the session pool; once the
 * execution is finished take() returns empty. Requests for more executors are reported to the
 * listener.
 */
final class ExecutionEventReporter implements TestExecutorQueue {

    private final Lock lock = new ReentrantLock();
    private final Condition available = lock.newCondition();
    private final Deque<TestExecutor> ready = new ArrayDeque<>();
    private final ProgressTracker progressTracker;
    private final ExecutorListener listener;
    private final Clock clock;

    ExecutionEventReporter(ProgressTracker progressTracker, ExecutorListener listener, Clock clock) {
        // Keeps the tracker that addListener returns. The cast makes the wake-up lambda
        // Serializable as well.
        this.progressTracker = progressTracker.addListener((ProgressTracker.ProgressListener & Serializable) this::wakeUp);
        this.listener = listener;
        this.clock = clock;
    }

    void onExecutorStarted(TestExecutor executor) {
        returnExecutor(executor);
    }

    @Override
    public Optional<TestExecutor> take() throws InterruptedException {
        lock.lock();
        try {
            // Rechecked in a loop after each wake-up, whether from a returned executor or from
            // progress.
            while (ready.isEmpty() && !progressTracker.isFinished()) {
                available.await();
            }
            // Once finished, this returns empty even if executors are still queued: with two
            // queued and the tracker finished, take() returns Optional.empty().
            return progressTracker.isFinished() ? Optional.empty() : Optional.of(ready.removeFirst());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void returnExecutor(TestExecutor executor) {
        lock.lock();
        try {
            ready.addLast(executor);
            // Wakes one waiter, since one executor was added.
            available.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void requestExecutors(int count) {
        // Only reports the request, stamped with the clock's current instant; it starts no
        // executors itself.
        listener.onExecutionEvent(ExecutorsRequestedEvent.create(clock.instant(), count));
    }

    /**
     * Called on progress changes. It wakes every waiting take() so each can see whether the
     * execution finished.
     */
    private void wakeUp() {
        lock.lock();
        try {
            available.signalAll();
        } finally {
            lock.unlock();
        }
    }

}
