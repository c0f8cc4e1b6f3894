package com.torronix.ratpack.health;

import com.torronix.obfuscation.KeepNameAndProperties;

import java.time.Duration;

/**
 * Config at "/healthCheck".
 */
@KeepNameAndProperties
public final class HealthCheckConfig {

    private Duration pollingInterval = Duration.ofSeconds(10);

    /**
     * How often the checks run; also the max-age of the health answers.
     */
    public Duration getPollingInterval() {
        return pollingInterval;
    }
}
