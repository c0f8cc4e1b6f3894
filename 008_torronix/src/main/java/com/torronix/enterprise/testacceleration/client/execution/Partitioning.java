package com.torronix.enterprise.testacceleration.client.execution;

import java.time.Duration;

/**
 * How many executors a test task asks for: count local ones and, when remote execution is enabled,
 * up to maxSize remote ones (null: as many as the broker gives); and the duration a partition aims at.
 */
public final class Partitioning {

    private final boolean enabled;
    private final int count;
    private final Integer maxSize;
    private final Duration targetDuration;

    public Partitioning(boolean enabled, int count, Integer maxSize, Duration targetDuration) {
        this.enabled = enabled;
        this.count = count;
        this.maxSize = maxSize;
        this.targetDuration = targetDuration;
    }

    boolean isEnabled() {
        return enabled;
    }

    int getCount() {
        return count;
    }

    Integer getMaxSize() {
        return maxSize;
    }

    Duration getTargetDuration() {
        return targetDuration;
    }

}
