package com.torronix.ratpack.health;

import java.time.Instant;

import ratpack.health.HealthCheckResults;

/**
 * The results of one run of all health checks, and when it ended.
 */
public final class HealthCheckSnapshot {

    public final HealthCheckResults results;
    public final Instant timestamp;

    public HealthCheckSnapshot(HealthCheckResults results, Instant timestamp) {
        this.results = results;
        this.timestamp = timestamp;
    }
}
