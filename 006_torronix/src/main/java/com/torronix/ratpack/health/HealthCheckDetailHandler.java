/*
 * Renders full health check results with their messages for the detail route, using the same
 * HealthCheckResults type for one check or all.
 */
package com.torronix.ratpack.health;

import com.google.common.collect.ImmutableSortedMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import ratpack.handling.Context;
import ratpack.health.HealthCheck;
import ratpack.health.HealthCheckResults;

@Singleton
public final class HealthCheckDetailHandler extends BaseHealthCheckHandler {


    @Inject
    HealthCheckDetailHandler(HealthCheckRunner healthCheckExecuter, HealthCheckConfig healthCheckConfig) {
        super(healthCheckExecuter, healthCheckConfig);
    }

    @Override
    protected void renderResult(Context ctx, String name, HealthCheck.Result result) {
        // A single result is wrapped in a one-entry sorted map so one check renders in the same
        // format as all checks.
        ctx.render(new HealthCheckResults(ImmutableSortedMap.of(name, result)));
    }

    @Override
    protected void renderResults(Context ctx, HealthCheckResults results) {
        ctx.render(results);
    }

}
