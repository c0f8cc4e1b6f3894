/*
 * Counts completed transactions into Apdex buckets against a fixed threshold and exposes the four
 * counters under names built from the prefix, for example `prefix.apdex.satisfied`.
 */
package com.torronix.ratpack.metrics.transaction;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;
import com.google.common.collect.ImmutableMap;

import java.time.Duration;
import java.util.Map;

final class ApdexMetrics implements MetricSet {
    private static final String TOTAL_SUFFIX = ".apdex.total";
    private static final String SATISFIED_SUFFIX = ".apdex.satisfied";
    private static final String TOLERATING_SUFFIX = ".apdex.tolerating";
    private static final String FRUSTRATED_SUFFIX = ".apdex.frustrated";
    private final Duration threshold;
    private final String metricPrefix;

    private final Counter total;
    private final Counter satisfied;
    private final Counter tolerating;
    private final Counter frustrated;

    ApdexMetrics(String metricPrefix, Duration threshold) {
        this.metricPrefix = metricPrefix;
        this.threshold = threshold;
        this.total = new Counter();
        this.satisfied = new Counter();
        this.tolerating = new Counter();
        this.frustrated = new Counter();
    }

    /**
     * Returns the same counter instances on every call, so registering this set publishes the live
     * counters.
     */
    @Override
    public final Map<String, Metric> getMetrics() {
        return ImmutableMap.of(
            metricPrefix + TOTAL_SUFFIX, total,
            metricPrefix + SATISFIED_SUFFIX, satisfied,
            metricPrefix + TOLERATING_SUFFIX, tolerating,
            metricPrefix + FRUSTRATED_SUFFIX, frustrated
        );
    }

    /**
     * Both durations are truncated to whole milliseconds first. With a 500 ms threshold: success
     * at 400 ms is satisfied, success at 1500 ms is tolerating, and success at 2001 ms or any
     * failure is frustrated. Total is always incremented, so it equals the sum of the three
     * buckets.
     */
    void record(boolean successful, Duration duration) {
        long durationMillis = duration.toMillis();
        long thresholdMillis = threshold.toMillis();
        total.inc();
        if (successful && durationMillis <= 4L * thresholdMillis) {
            if (durationMillis > thresholdMillis) {
                tolerating.inc();
            } else {
                satisfied.inc();
            }
        } else {
            frustrated.inc();
        }
    }
}
