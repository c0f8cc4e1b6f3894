/*
 * Serves health results from the runner's latest snapshot instead of running checks per request,
 * with caching headers tied to the polling interval. A request with a name token gets that single
 * check, otherwise all checks; subclasses decide how either is rendered.
 */
package com.torronix.ratpack.health;

import com.torronix.ratpack.http.SecurityHeaders;

import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.health.HealthCheck;
import ratpack.health.HealthCheckResults;

abstract class BaseHealthCheckHandler implements Handler {

    /**
     * Must match the optional token in the route patterns of HealthCheckRoutes.
     */
    static final String NAME_TOKEN = "name";

    private final HealthCheckRunner runner;
    private final HealthCheckConfig config;

    protected BaseHealthCheckHandler(HealthCheckRunner executer, HealthCheckConfig config) {
        this.runner = executer;
        this.config = config;
    }

    @Override
    public void handle(Context ctx) throws Exception {
        // Clients may cache for one polling interval, the period on which the runner refreshes
        // results.
        SecurityHeaders.setMaxAge(ctx, config.getPollingInterval());
        // Read once so the Last-Modified timestamp and the rendered results come from the same
        // snapshot.
        HealthCheckSnapshot results = runner.latestResults();
        // Ratpack answers 304 Not Modified when the request's If-Modified-Since is not earlier
        // than the snapshot time, and runs the callback only otherwise.
        ctx.lastModified(results.timestamp, () -> {
            String checkName = ctx.getPathTokens().get(NAME_TOKEN);
            if (checkName != null) {
                HealthCheck.Result result = results.results.getResults().get(checkName);
                // An unknown check name gets 404 rather than an empty result.
                if (result == null) {
                    ctx.notFound();
                } else {
                    renderResult(ctx, checkName, result);
                }
            } else {
                renderResults(ctx, results.results);
            }
        });
    }

    protected abstract void renderResult(Context ctx, String name, HealthCheck.Result result);

    protected abstract void renderResults(Context ctx, HealthCheckResults results);
}
