package com.torronix.enterprise.java.cancellation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets one side cancel work that another side checks at its own pace.
 */
public final class CancellationToken {

    private final AtomicBoolean cancelled = new AtomicBoolean();

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void checkCancelled() throws CancelledException {
        if (isCancelled()) {
            throw new CancelledException();
        }
    }
}
