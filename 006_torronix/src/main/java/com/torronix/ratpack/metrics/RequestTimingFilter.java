/*
 * Takes the place of Dropwizard's request timing handler. For each request whose path is not
 * blacklisted, it records the total response time in the all.request.response.time histogram when
 * the request closes. If the request registry holds a KeyTransactionType, it also records a key
 * transaction outcome.
 */
package com.torronix.ratpack.metrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;

import java.time.Duration;
import java.util.Optional;
import java.util.regex.Pattern;

import com.torronix.ratpack.metrics.transaction.KeyTransactionRecorder;
import com.torronix.ratpack.metrics.transaction.KeyTransactionType;
import ratpack.dropwizard.metrics.RequestTimingHandler;
import ratpack.handling.Context;
import ratpack.handling.RequestOutcome;

final class RequestTimingFilter implements RequestTimingHandler {

    private final KeyTransactionRecorder keyTransactionRecorder;
    private final Histogram allRequestsHistogram;
    private final Optional<Pattern> blackListPattern;

    @Inject
    private RequestTimingFilter(
        KeyTransactionRecorder keyTransactionRecorder,
        MetricsConfig config,
        MetricRegistry metricRegistry
    ) {
        this.keyTransactionRecorder = keyTransactionRecorder;
        this.allRequestsHistogram = MetricsFactory.createHistogram(metricRegistry, "all.request.response.time");
        // Compiled once at construction. A null regex leaves the Optional empty, so nothing is
        // blacklisted.
        this.blackListPattern = Optional.ofNullable(config.getRequestTimingBlackListRegex()).map(Pattern::compile);
    }

    @Override
    public void handle(Context ctx) {
        if (!isBlackListed(ctx.getRequest().getPath())) {
            ctx.onClose(this::recordOutcome);
        }
        // Runs for every request, so blacklisting skips only the timing and never the handling.
        ctx.next();
    }

    private boolean isBlackListed(String requestPath) {
        // The whole path must match; for example, health.* matches health/live.
        return blackListPattern.map(p -> p.matcher(requestPath).matches()).orElse(false);
    }

    private void recordOutcome(RequestOutcome outcome) {
        Duration duration = outcome.getDuration();
        allRequestsHistogram.update(duration.toMillis());
        outcome.getRequest().maybeGet(KeyTransactionType.class).ifPresent(t ->
            keyTransactionRecorder.record(t, outcome.getResponse().getStatus().getCode() < 400, duration)
        );
    }

}
