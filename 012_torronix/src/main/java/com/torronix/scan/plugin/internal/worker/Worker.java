/*
 * Runs submitted tasks one at a time, in submission order, on a single low-priority background
 * thread that polls a queue, and collects the failures they raise. Work enters through submit,
 * enqueue, reportError, supply and runSynchronously. awaitErrors and close add a stop marker, wait
 * for the thread to drain everything queued before it, and then return or throw the recorded
 * errors. Errors are recorded only on the worker thread, because reportError queues them as tasks
 * too.
 */
package com.torronix.scan.plugin.internal.worker;

import com.torronix.scan.plugin.internal.Exceptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Worker implements AsyncWorker {

    /**
     * Shared across instances so each worker thread gets a distinct name suffix.
     */
    private static final AtomicInteger threadCount = new AtomicInteger();

    private static final class Task<T> {
        private final T payload;
        private final Consumer<? super T> handler;

        private Task(T object, Consumer<? super T> handler) {
            this.payload = object;
            this.handler = handler;
        }

        private void run() {
            this.handler.accept(this.payload);
        }
    }

    /**
     * Compared by identity. Its null handler is never invoked because the loop ends before running
     * it.
     */
    private static final Task<?> STOP_TASK = new Task<>(null, null);

    private final ConcurrentLinkedQueue<Task<?>> tasks = new ConcurrentLinkedQueue<>();
    private final List<Throwable> errors = new ArrayList<>();
    private final CountDownLatch stopLatch = new CountDownLatch(1);
    private final Runnable onErrorAction;

    /**
     * Set by recordError on the worker thread and never cleared.
     */
    private boolean failed;

    public Worker() {
        this((Runnable & Serializable) () -> { });
    }

    public Worker(Runnable onErrorAction) {
        this.onErrorAction = onErrorAction;
        Thread thread = new Thread((Runnable & Serializable) this::processTasks, "gradle-enterprise-worker-" + threadCount.getAndIncrement());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void processTasks() {
        try {
            // An empty queue yields null, so the thread sleeps 5 ms and polls again rather than
            // blocking. Being interrupted during that sleep ends the loop, and tasks queued after
            // the stop marker never run.
            for (Task<?> task = tasks.poll(); task != STOP_TASK; task = tasks.poll()) {
                if (task == null) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                } else {
                    try {
                        // A failing task is recorded, and the loop moves on to the next task.
                        task.run();
                    } catch (Throwable e) {
                        recordError(e);
                    }
                }
            }
        } finally {
            // Counted down on every exit path, so awaitErrors also returns after an interrupt.
            this.stopLatch.countDown();
        }
    }

    @Override
    public void submit(Runnable runnable) {
        enqueue(runnable, (Consumer<Runnable> & Serializable) Runnable::run);
    }

    @Override
    public <T> void enqueue(T t, Consumer<? super T> action) {
        tasks.add(new Task<>(t, action));
    }

    @Override
    public void runSynchronously(Runnable runnable) {
        // latch signals that the worker has reached the blocker task, meaning all earlier tasks
        // have finished; latch2 releases the worker once the runnable is done.
        CountDownLatch latch = new CountDownLatch(1);
        CountDownLatch latch2 = new CountDownLatch(1);
        // Holds the worker thread while the runnable executes on the calling thread
        submit((Runnable & Serializable) () -> {
            latch.countDown();
            try {
                latch2.await();
            } catch (InterruptedException ex) {
                recordError(new IllegalStateException("Interrupted while awaiting resume", ex));
            }
        });

        try {
            try {
                latch.await();
            } catch (InterruptedException e) {
                reportError(new IllegalStateException("Interrupted while awaiting start", e));
                return;
            }
            // Runs on the calling thread while the worker is held, so it cannot overlap any queued
            // task.
            runnable.run();
        } catch (Exception e) {
            // Only Exception is caught. An Error propagates, though the finally block still
            // releases the worker.
            reportError(e);
        } finally {
            // Must always run, or the worker thread would wait forever inside the blocker task.
            latch2.countDown();
        }
    }

    @Override
    public <T> T supply(Supplier<T> supplier) throws InterruptedException {
        try {
            // The worker serves as the executor, so the supplier runs in queue order while this
            // thread blocks for the result. A failure arrives wrapped in ExecutionException, and
            // its cause is rethrown unchecked.
            return CompletableFuture.supplyAsync(supplier, (Executor & Serializable) this::submit).get();
        } catch (ExecutionException e) {
            throw Exceptions.toUnchecked(e.getCause());
        }
    }

    @Override
    public void reportError(Throwable throwable) {
        enqueue(throwable, (Consumer<Throwable> & Serializable) this::recordError);
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Throwable> awaitErrors() throws InterruptedException {
        // Tasks queued before the marker run first. A second call returns at once because the
        // latch is already open.
        tasks.add((Task)STOP_TASK);
        stopLatch.await();
        // Returns a copy rather than the live error list.
        return new ArrayList<>(this.errors);
    }

    @Override
    public void close() {
        try {
            List<Throwable> errors = awaitErrors();
            if (!errors.isEmpty()) {
                RuntimeException e = new RuntimeException("Worker is in error");
                // Every recorded error is attached as suppressed, so all of them travel with the
                // thrown exception.
                errors.forEach((Consumer<Throwable> & Serializable) e::addSuppressed);
                throw e;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting to stop.", e);
        }
    }

    private void recordError(Throwable throwable) {
        this.failed = true;
        this.errors.add(throwable);
        // The callback runs after every recorded error, not just the first.
        onErrorAction.run();
    }

}
