/*
 * Answers the status route with a bare JSON boolean instead of full results.
 */
package com.torronix.ratpack.health;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import ratpack.handling.Context;
import ratpack.health.HealthCheck;
import ratpack.health.HealthCheckResults;
import ratpack.jackson.Jackson;

@Singleton
public final class HealthCheckStatusHandler extends BaseHealthCheckHandler {

    @Inject
    HealthCheckStatusHandler(HealthCheckRunner healthCheckExecuter, HealthCheckConfig healthCheckConfig) {
        super(healthCheckExecuter, healthCheckConfig);
    }

    @Override
    protected void renderResult(Context ctx, String name, HealthCheck.Result result) {
        ctx.render(Jackson.json(result.isHealthy()));
    }

    @Override
    protected void renderResults(Context ctx, HealthCheckResults results) {
        // Gives true unless some check is unhealthy, so an empty result set also gives true.
        ctx.render(Jackson.json(!results.isUnhealthy()));
    }
}
