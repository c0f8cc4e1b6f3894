/*
 * Immutable execution event holding a timestamp and how many executors are wanted. The static
 * create method is the only way to build one, because the constructor is private.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import java.time.Instant;

/**
 * More executors are needed, e.g. for partitions that went back to the queue.
 */
public final class ExecutorsRequestedEvent implements ExecutionEvent {

    private final Instant instant;
    /**
     * Not validated, so zero or a negative count is stored as is.
     */
    private final int count;

    private ExecutorsRequestedEvent(Instant instant, int count) {
        this.instant = instant;
        this.count = count;
    }

    public static ExecutorsRequestedEvent create(Instant instant, int count) {
        return new ExecutorsRequestedEvent(instant, count);
    }

    @Override
    public Instant getInstant() {
        return instant;
    }

    public int getCount() {
        return count;
    }

}
