package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Duration;

/**
 * How a test task distributes its tests: on or off, the executor limits (no remote limit: null),
 * whether remote executors are preferred and how long to wait for them.
 */
public final class DistributionSettings {

    private final boolean enabled;
    private final int maxLocalExecutors;
    private final Integer maxRemoteExecutors;
    private final boolean remoteExecutionPreferred;
    private final Duration waitTimeout;

    public DistributionSettings(boolean enabled, int maxLocalExecutors, Integer maxRemoteExecutors, boolean remoteExecutionPreferred, Duration waitTimeout) {
        this.enabled = enabled;
        this.maxLocalExecutors = maxLocalExecutors;
        this.maxRemoteExecutors = maxRemoteExecutors;
        this.remoteExecutionPreferred = remoteExecutionPreferred;
        this.waitTimeout = waitTimeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int maxLocalExecutors() {
        return maxLocalExecutors;
    }

    public Integer maxRemoteExecutors() {
        return maxRemoteExecutors;
    }

    public boolean isRemoteExecutionPreferred() {
        return remoteExecutionPreferred;
    }

    public Duration waitTimeout() {
        return waitTimeout;
    }
}
