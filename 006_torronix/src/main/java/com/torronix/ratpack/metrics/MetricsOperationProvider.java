/*
 * Hook for code that registers metrics when the reporting service starts; by default it does
 * nothing.
 */
package com.torronix.ratpack.metrics;

import com.codahale.metrics.MetricRegistry;

import ratpack.exec.Operation;

public interface MetricsOperationProvider {

    default Operation createOperation(MetricRegistry metricRegistry) {
        return Operation.noop();
    }

}
