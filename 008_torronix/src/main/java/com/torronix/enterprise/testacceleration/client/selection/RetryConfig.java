/*
 * Holds the total time failed selection calls may be repeated for and the pause between attempts.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import java.time.Duration;

/**
 * How long failed selection calls are repeated, and the pause between attempts.
 */
public final class RetryConfig {

    /**
     * A 30-second budget with 2-second pauses; used by PredictiveTestSelectionService.create.
     */
    public static final RetryConfig DEFAULT = new RetryConfig(Duration.ofSeconds(30), Duration.ofSeconds(2));

    private final Duration maxDuration;
    private final Duration delay;

    public RetryConfig(Duration maxDuration, Duration delay) {
        this.maxDuration = maxDuration;
        this.delay = delay;
    }

    public Duration getMaxDuration() {
        return maxDuration;
    }

    public Duration getDelay() {
        return delay;
    }
}
