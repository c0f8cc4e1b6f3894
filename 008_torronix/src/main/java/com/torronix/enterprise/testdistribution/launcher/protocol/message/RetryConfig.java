package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * How failed tests of a partition are retried: up to maxRetries times, only when no more than maxFailures
 * tests failed (0 or less: no limit), either in the same JVM or as a new partition.
 */
public final class RetryConfig {

    private final int maxRetries;
    private final int maxFailures;
    private final boolean retryInSameJvm;

    private RetryConfig(int maxRetries, int maxFailures, boolean retryInSameJvm) {
        this.maxRetries = maxRetries;
        this.maxFailures = maxFailures;
        this.retryInSameJvm = retryInSameJvm;
    }

    public static RetryConfig of(int maxRetries, int maxFailures, boolean retryInSameJvm) {
        return new RetryConfig(maxRetries, maxFailures, retryInSameJvm);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getMaxFailures() {
        return maxFailures;
    }

    public boolean getRetryInSameJvm() {
        return retryInSameJvm;
    }

}
