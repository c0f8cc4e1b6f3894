/*
 * Runs queued work in order on one low-priority background thread. The thread polls a lock-free
 * queue and sleeps 5 ms whenever it is empty. Work is queued as payload and handler pairs.
 * Failures thrown by handlers, or passed to recordError, are recorded on that thread; recording
 * sets a flag and runs an error callback. runAndWait and supplyAndWait block the caller in step
 * with the queue. stopAndCollectErrors, also reached through close, queues a stop marker and waits
 * until everything queued ahead of it has run.
 */
package com.torronix.scan.plugin.internal.worker;

import com.torronix.scan.plugin.internal.Exceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class AsyncWorker implements Worker {

    public static final String threadNamePrefix = "gradle-enterprise-worker-";
    private static final AtomicInteger threadCounter = new AtomicInteger();

    // Pairs a payload with the handler that consumes it on the worker thread
    private static final class Task<T> {
        private final T payload;
        private final Consumer<? super T> handler;

        private Task(T object, Consumer<? super T> handler) {
            this.payload = object;
            this.handler = handler;
        }

        private void run() {
            handler.accept(payload);
        }
    }

    /**
     * The loop compares this marker by identity and never runs it, so its null handler is never
     * called.
     */
    private static final Task<?> stopSignal = new Task<>(null, null);

    private final ConcurrentLinkedQueue<Task<?>> tasks = new ConcurrentLinkedQueue<>();
    /**
     * A plain list is enough because every recordFailure call in this class runs on the worker
     * thread, and stopAndCollectErrors copies it only after terminated.await(), which makes those
     * writes visible.
     */
    private final List<Throwable> errors = new ArrayList<>();
    private final CountDownLatch terminated = new CountDownLatch(1);
    private final Runnable onErrorAction;
    private volatile boolean failed;

    public AsyncWorker() {
        this(() -> {
        });
    }

    public AsyncWorker(Runnable onErrorAction) {
        this.onErrorAction = onErrorAction;
        // The thread starts inside the constructor. Its name is the prefix plus a number from the
        // shared counter: 0 for the first instance, then 1, and so on.
        Thread thread = new Thread(this::workerLoop, threadNamePrefix + threadCounter.getAndIncrement());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void workerLoop() {
        try {
            Task<?> event = tasks.poll();
            // Only the stop marker ends the loop normally, so every task queued ahead of it runs
            // first. An interrupt during the idle sleep also ends the loop, without running what
            // is still queued.
            while (event != stopSignal) {
                if (event == null) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignore) {
                        return;
                    }
                } else {
                    try {
                        event.run();
                    } catch (Throwable e) {
                        recordFailure(e);
                    }
                }
                event = tasks.poll();
            }
        } finally {
            // Counted down on every exit path, including the interrupt return, so
            // stopAndCollectErrors can always get past its wait.
            terminated.countDown();
        }
    }

    @Override
    public void submit(Runnable runnable) {
        enqueue(runnable, Runnable::run);
    }

    @Override
    public <T> void enqueue(T t, Consumer<? super T> action) {
        tasks.add(new Task<>(t, action));
    }

    @Override
    public void runAndWait(Runnable runnable) {
        // The worker runs a placeholder that opens startLatch and then blocks on resumeLatch. So
        // runnable runs on the caller's thread only after all earlier tasks have finished, and
        // while the worker is parked and runs nothing else.
        CountDownLatch startLatch = new CountDownLatch(1);
        CountDownLatch resumeLatch = new CountDownLatch(1);
        submit(() -> {
            startLatch.countDown();
            try {
                resumeLatch.await();
            } catch (InterruptedException e) {
                recordFailure(new IllegalStateException("Interrupted while awaiting resume", e));
            }
        });
        try {
            try {
                startLatch.await();
            } catch (InterruptedException e) {
                recordError(new IllegalStateException("Interrupted while awaiting start", e));
                return;
            }

            // Only Exception is caught and queued as an error. An Error from runnable reaches the
            // caller, and the finally block still releases the worker.
            runnable.run();
        } catch (Exception e) {
            recordError(e);
        } finally {
            // Released on every path, including the early return, so the placeholder task does not
            // stay blocked.
            resumeLatch.countDown();
        }
    }

    @Override
    public <T> T supplyAndWait(Supplier<T> supplier) throws InterruptedException {
        try {
            // Using submit as the executor makes the supplier run on the worker thread in queue
            // order. Any exception it throws is unwrapped from the ExecutionException and handed
            // to Exceptions.propagate.
            return CompletableFuture.supplyAsync(supplier, this::submit).get();
        } catch (ExecutionException e) {
            throw Exceptions.propagate(e.getCause());
        }
    }

    @Override
    public void recordError(Throwable t) {
        // Queued instead of recorded at once, so the list is only touched on the worker thread and
        // the error is recorded after tasks already queued.
        enqueue(t, this::recordFailure);
    }

    @Override
    public boolean hasFailed() {
        return failed;
    }

    @Override
    public List<Throwable> stopAndCollectErrors() throws InterruptedException {
        // The marker goes behind every task already queued, and tasks added after it never run.
        tasks.add(stopSignal);
        terminated.await();
        return new ArrayList<>(errors);
    }

    @Override
    public void close() {
        try {
            List<Throwable> errors = stopAndCollectErrors();
            if (!errors.isEmpty()) {
                RuntimeException wrapper = new RuntimeException("Worker is in error");
                // Each collected error is attached to a single wrapper, so none are lost when
                // several occurred.
                errors.forEach(wrapper::addSuppressed);
                throw wrapper;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting to stop.", e);
        }
    }

    /**
     * failed is volatile so hasFailed sees it from other threads, and onErrorAction runs here on
     * the worker thread.
     */
    private void recordFailure(Throwable e) {
        this.failed = true;
        this.errors.add(e);
        onErrorAction.run();
    }

}
