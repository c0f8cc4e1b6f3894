package com.torronix.enterprise.testdistribution.common.client.websocket.api;

import java.time.Duration;

/**
 * Whether, and how often, a connection pings the server to find out that it is gone.
 */
public final class PingConfig {

    private final boolean enabled;
    private final Duration initialDelay;
    private final Duration period;

    private PingConfig(boolean enabled, Duration initialDelay, Duration period) {
        this.enabled = enabled;
        this.initialDelay = initialDelay;
        this.period = period;
    }

    public static PingConfig of(Duration initialDelay, Duration period) {
        return new PingConfig(true, initialDelay, period);
    }

    public static PingConfig disabled() {
        return new PingConfig(false, Duration.ZERO, Duration.ZERO);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Duration initialDelay() {
        return initialDelay;
    }

    public Duration period() {
        return period;
    }
}
