/*
 * Per-transaction bundle of a millisecond duration histogram and Apdex counters, both fed by
 * `record`. `createOperation` returns a deferred Operation that registers them in a registry under
 * the prefix when it is executed.
 */
package com.torronix.ratpack.metrics.transaction;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.MetricRegistry;
import com.torronix.ratpack.metrics.MetricsFactory;
import com.torronix.ratpack.metrics.MetricsOperationProvider;

import java.time.Duration;

import ratpack.exec.Operation;

final class KeyTransactionMetrics implements MetricsOperationProvider {

    private final String metricPrefix;
    private final Histogram durations;
    private final ApdexMetrics apdex;

    KeyTransactionMetrics(String metricPrefix, Duration apdexThreshold) {
        this.metricPrefix = metricPrefix;
        this.durations = MetricsFactory.createHistogram();
        this.apdex = new ApdexMetrics(metricPrefix, apdexThreshold);
    }

    /**
     * The duration is truncated to whole milliseconds for the histogram; Apdex receives the full
     * Duration and truncates it the same way.
     */
    public void record(boolean successful, Duration duration) {
        durations.update(duration.toMillis());
        apdex.record(successful, duration);
    }

    @Override
    public Operation createOperation(MetricRegistry metricRegistry) {
        // Nothing is registered until the Operation runs. `MetricRegistry.register` throws if a
        // name is already taken, so running it twice against one registry fails.
        return Operation.of(() -> {
            metricRegistry.register(metricPrefix + ".time", durations);
            metricRegistry.registerAll(apdex);
        });
    }
}
