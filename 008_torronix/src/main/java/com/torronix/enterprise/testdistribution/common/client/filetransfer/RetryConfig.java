package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * How often, and how far apart, a failed file transfer is tried; shouldRetry also retries failures
 * the transfer client would otherwise give up on.
 */
public final class RetryConfig {

    private final int maxAttempts;
    private final Duration delay;
    private final Predicate<FileTransferException> shouldRetry;

    private RetryConfig(int maxAttempts, Duration delay, Predicate<FileTransferException> shouldRetry) {
        this.maxAttempts = maxAttempts;
        this.delay = delay;
        this.shouldRetry = shouldRetry;
    }

    public static RetryConfig of(int maxAttempts, Duration delay, Predicate<FileTransferException> shouldRetry) {
        return new RetryConfig(maxAttempts, delay, shouldRetry);
    }

    public int maxAttempts() {
        return maxAttempts;
    }

    public Duration delay() {
        return delay;
    }

    public Predicate<FileTransferException> shouldRetry() {
        return shouldRetry;
    }
}
