package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Duration;

/**
 * How partitions are handed to sessions: how long to wait for a ready session, and when a reusable
 * session is used no more (after maxExecutions partitions, or idle longer than sessionIdleTimeout);
 * null means no limit.
 */
public final class ExecutionOptions {

    private final Duration partitionTimeout;
    private final Integer maxExecutions;
    private final Duration sessionIdleTimeout;

    public ExecutionOptions(Duration partitionTimeout, Integer maxExecutions, Duration sessionIdleTimeout) {
        this.partitionTimeout = partitionTimeout;
        this.maxExecutions = maxExecutions;
        this.sessionIdleTimeout = sessionIdleTimeout;
    }

    public Duration partitionTimeout() {
        return partitionTimeout;
    }

    public Integer maxExecutions() {
        return maxExecutions;
    }

    public Duration sessionIdleTimeout() {
        return sessionIdleTimeout;
    }

}
