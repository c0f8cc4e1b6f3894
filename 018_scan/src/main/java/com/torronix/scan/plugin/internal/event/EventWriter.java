package com.torronix.scan.plugin.internal.event;

import com.torronix.scan.plugin.internal.event.time.Clock;
import com.torronix.scan.plugin.internal.events.spool.EventStreamSpooler;
import com.torronix.scan.plugin.internal.events.spool.SpoolResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The external interface to the event handling.
 *
 */
public final class EventWriter {

    /**
     * Shared across instances so each writer thread gets a distinct name suffix, starting at 0.
     */
    private static final AtomicInteger threadCount = new AtomicInteger();

    /**
     * Queued by close; the writer thread exits when it takes this exact object, compared by
     * identity.
     */
    static final Object STOP_MARKER = new Object();

    /**
     * First failure from sending an event; close reports it ahead of any action errors.
     */
    final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
    private final AtomicBoolean closed = new AtomicBoolean();
    final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
    private final Thread thread;
    final CountDownLatch finished = new CountDownLatch(1);
    /**
     * Errors thrown by actions; close reads them only after finished has been counted down.
     */
    final List<Throwable> errors = new ArrayList<Throwable>();
    final EventStreamSpooler stream;
    EventHandler listener;
    private final Clock clock;

    public EventWriter(Clock clock, EventStreamSpooler stream) {
        this.clock = clock;
        this.listener = new EventDispatcher(this);
        this.stream = stream;
        Thread thread = new WriterThread(this, "build-scan-data-write-" + threadCount.getAndIncrement());
        // Event writing yields to build work.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        this.thread = thread;
    }

    public Clock getClock() {
        return clock;
    }

    /**
     * Submits a new event action to this event sink. The action is dropped if the backing writer thread has died.
     *
     * @param action the action to execute
     * @throws IllegalStateException if the event sink has already been closed
     */
    public void submit(EventAction action) {
        // Only the closed flag is checked; if the writer thread has ended, the action is dropped
        // without notice.
        if (closed.get()) {
            throw new IllegalStateException("event sink is closed");
        }
        offer(action);
    }

    /**
     * Unlike submit, this is accepted after close. The error is queued as an action, so it is
     * recorded in order with other actions.
     */
    public void fail(Throwable throwable) {
        offer(new ErrorAction(throwable));
    }

    private boolean offer(Object o) {
        // Nothing is queued once the writer thread has ended. The queue is unbounded, so put fails
        // only on interruption.
        if (!this.thread.isAlive()) {
            return false;
        }
        try {
            queue.put(o);
            return true;
        } catch (InterruptedException e) {
            // Clears the caller's interrupt flag and interrupts the writer thread instead, so it
            // stops waiting.
            Thread.interrupted();
            thread.interrupt();
            return false;
        }
    }

    /**
     * Indicates if the source is closed yet.
     *
     * @return closed or not
     */
    public boolean isClosed() {
        return closed.get();
    }

    /**
     * Closes this sink. After this method is called, action submission is no longer permitted.
     *
     * @return the result of the close
     */
    public SpoolResult close() {
        // Only the first close proceeds; any later call throws.
        if (!closed.compareAndSet(false, true)) {
            throw new IllegalStateException("event sink is closed");
        }
        // If the thread has already ended, nothing will count down finished, so waiting would
        // hang.
        if (!offer(STOP_MARKER)) {
            return SpoolResult.ofThrowable(new IllegalStateException("Event writing was interrupted"));
        }
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.interrupted();
            thread.interrupt();
            return SpoolResult.ofThrowable(new IllegalStateException("Event writing was interrupted"));
        }

        // Precedence: a send failure first, then action errors, then the result of finishing the
        // spooled stream.
        Throwable throwable = failure.get();
        if (throwable == null) {
            if (errors.isEmpty()) {
                try {
                    return SpoolResult.ofStream(stream.finish());
                } catch (Exception t) {
                    return SpoolResult.ofThrowable(t);
                }
            } else {
                return SpoolResult.ofThrowables(errors);
            }
        } else {
            return SpoolResult.ofThrowable(throwable);
        }
    }

}
