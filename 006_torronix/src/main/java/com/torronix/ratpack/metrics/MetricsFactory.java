/*
 * Creates metrics that share one rolling HDR histogram setup, either registered under a name or
 * returned unregistered. It also creates throttles and meters wired into a MetricRegistry.
 */
package com.torronix.ratpack.metrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.github.rollingmetrics.histogram.HdrBuilder;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import ratpack.exec.Throttle;

public final class MetricsFactory {

    private static final Duration resetPeriod = Duration.ofSeconds(60);

    private MetricsFactory() {
    }

    /**
     * Registers gauges for the active and waiting counts under the joined name. For example,
     * firstName db with otherNames pool gives db.pool.throttle.active. Registering the same name
     * twice makes MetricRegistry throw.
     */
    public static Throttle createThrottle(MetricRegistry metricRegistry, int size, String firstName, String... otherNames) {
        Throttle throttle = Throttle.ofSize(size);
        String name = MetricRegistry.name(firstName, otherNames);
        metricRegistry.register(name + ".throttle.active", GaugeAdapter.of(throttle::getActive));
        metricRegistry.register(name + ".throttle.waiting", GaugeAdapter.of(throttle::getWaiting));
        return throttle;
    }

    public static Histogram createHistogram(MetricRegistry metricRegistry, String name) {
        return histogramBuilder().buildAndRegisterHistogram(metricRegistry, name);
    }

    public static Meter createMeter(MetricRegistry metricRegistry, String name, Clock clock) {
        // Meter ticks come from the supplied java.time Clock, so rates follow that clock rather
        // than the system timer.
        return metricRegistry.register(name, new Meter(new com.codahale.metrics.Clock() {
            @Override
            public long getTick() {
                Instant instant = clock.instant();
                // Converts the instant to nanoseconds: epoch second 2 with nano 500 gives
                // 2,000,000,500.
                return TimeUnit.SECONDS.toNanos(instant.getEpochSecond()) + instant.getNano();
            }
        }));
    }

    public static Histogram createHistogram() {
        return histogramBuilder().buildHistogram();
    }

    public static Timer createTimer() {
        return histogramBuilder().buildTimer();
    }

    private static HdrBuilder histogramBuilder() {
        // The 60-second reset period is split into 6 chunks of 10 seconds each, so old samples
        // leave the reservoir one chunk at a time rather than all at once.
        return new HdrBuilder()
            .resetReservoirPeriodicallyByChunks(resetPeriod, 6)
            .withSignificantDigits(3)
            .withPredefinedPercentiles(new double[]{0.5, 0.75, 0.95, 0.98, 0.99});
    }
}
