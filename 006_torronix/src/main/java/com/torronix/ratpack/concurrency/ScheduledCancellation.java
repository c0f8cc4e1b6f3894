/*
 * Holds a scheduled task and cancels it without interrupting a run already under way; cancelling
 * after the task has run has no effect.
 */
package com.torronix.ratpack.concurrency;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledCancellation {

    private final ScheduledFuture<?> future;

    public ScheduledCancellation(ScheduledFuture<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(false);
    }
}
