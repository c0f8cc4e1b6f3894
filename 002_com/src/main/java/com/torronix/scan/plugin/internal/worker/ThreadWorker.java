/*
 * Runs queued tasks one at a time on a single low-priority thread that the constructor starts.
 * Callers on any thread enqueue events through execute or post, and the worker thread polls the
 * queue, dispatches each event in order, and records any thrown error instead of stopping.
 * runInWorker and call let a caller synchronize with that thread. stopAndCollectErrors appends a
 * sentinel, waits for the thread to drain up to it and exit, then returns the collected errors.
 */
package com.torronix.scan.plugin.internal.worker;

import com.torronix.scan.plugin.internal.Failures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class ThreadWorker implements Worker {

    public static final String THREAD_NAME_PREFIX = "gradle-enterprise-worker-";
    /**
     * The counter is shared by all instances, so thread names get suffixes 0, 1, 2 across workers.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger();

    private static final class Event<T> {

        private final T payload;
        private final Consumer<? super T> handler;

        private Event(T payload, Consumer<? super T> handler) {
            this.payload = payload;
            this.handler = handler;
        }

        private void dispatch() {
            handler.accept(payload);
        }

    }

    // Queued last to make the worker thread stop.
    private static final Event<?> sentinel = new Event<>(null, null);

    private final ConcurrentLinkedQueue<Event<?>> events = new ConcurrentLinkedQueue<>();
    /**
     * Only recordError on the worker thread writes this list; stopAndCollectErrors copies it after
     * stopLatch.await, whose happens-before edge makes those writes visible without locking.
     */
    private final List<Throwable> errors = new ArrayList<>();
    private final CountDownLatch stopLatch = new CountDownLatch(1);
    private final Runnable onError;
    private volatile boolean failed;

    public ThreadWorker() {
        this(() -> {});
    }

    public ThreadWorker(Runnable onErrorAction) {
        this.onError = onErrorAction;
        Thread thread = new Thread(this::processEvents, THREAD_NAME_PREFIX + threadCounter.getAndIncrement());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * An empty queue is polled again every 5 ms. An interrupt during that sleep ends the loop
     * early, and the finally block still releases stopLatch so a waiting stop call returns.
     */
    private void processEvents() {
        try {
            Event<?> event = events.poll();
            while (event != sentinel) {
                if (event == null) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignore) {
                        return;
                    }
                } else {
                    try {
                        event.dispatch();
                    } catch (Throwable e) {
                        recordError(e);
                    }
                }
                event = events.poll();
            }
        } finally {
            stopLatch.countDown();
        }
    }

    @Override
    public void execute(Runnable runnable) {
        post(runnable, Runnable::run);
    }

    @Override
    public <T> void post(T t, Consumer<? super T> action) {
        events.add(new Event<>(t, action));
    }

    @Override
    public void runInWorker(Runnable runnable) {
        CountDownLatch startLatch = new CountDownLatch(1);
        CountDownLatch resumeLatch = new CountDownLatch(1);
        // Holds the worker thread while the runnable runs on the calling thread.
        execute(() -> {
            startLatch.countDown();
            try {
                resumeLatch.await();
            } catch (InterruptedException e1) {
                recordError(new IllegalStateException("Interrupted while awaiting resume", e1));
            }
        });
        // The finally releases the worker whether the runnable finishes, throws, or is skipped
        // after an interrupt. Failures are posted via reportError rather than rethrown.
        try {
            try {
                startLatch.await();
            } catch (InterruptedException e) {
                reportError(new IllegalStateException("Interrupted while awaiting start", e));
                return;
            }
            runnable.run();
        } catch (Exception e) {
            reportError(e);
        } finally {
            resumeLatch.countDown();
        }
    }

    @Override
    public <T> T call(Supplier<T> supplier) throws InterruptedException {
        try {
            // supplyAsync hands the task to execute, so the supplier runs on the worker thread
            // while get blocks the caller. Calling this from the worker thread itself would wait
            // on a task queued behind the current one.
            return CompletableFuture.supplyAsync(supplier, this::execute).get();
        } catch (ExecutionException e) {
            throw Failures.propagate(e.getCause());
        }
    }

    @Override
    public void reportError(Throwable t) {
        // Posting keeps changes to the errors list on the worker thread, so the error is recorded
        // only after events already queued ahead of it.
        post(t, this::recordError);
    }

    @Override
    public boolean hasFailed() {
        return failed;
    }

    @Override
    public List<Throwable> stopAndCollectErrors() throws InterruptedException {
        // Events queued before the sentinel still run, and anything posted after it is never
        // dispatched.
        events.add(sentinel);
        stopLatch.await();
        return new ArrayList<>(errors);
    }

    @Override
    public void close() {
        try {
            List<Throwable> errors = stopAndCollectErrors();
            if (!errors.isEmpty()) {
                RuntimeException wrapper = new RuntimeException("Worker is in error");
                // Each collected error is attached as suppressed, so none is lost when one
                // exception is thrown.
                errors.forEach(wrapper::addSuppressed);
                throw wrapper;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting to stop.", e);
        }
    }

    private void recordError(Throwable e) {
        failed = true;
        this.errors.add(e);
        onError.run();
    }

}
