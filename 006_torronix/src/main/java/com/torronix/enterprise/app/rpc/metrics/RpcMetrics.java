/*
 * Records RPC call statistics into a Dropwizard MetricRegistry. Each call is recorded twice: once
 * into a shared set named "rpc.all", and once into a per-descriptor set held in the sent or
 * received map. Each set has histograms for sent size, received size and duration, plus a meter
 * counting failures. Per-descriptor sets are created on a descriptor's first call, and
 * computeIfAbsent on the concurrent maps yields a single set per key even when calls race.
 */
package com.torronix.enterprise.app.rpc.metrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.enterprise.app.rpc.RpcDescriptor;
import com.torronix.enterprise.util.Checks;
import com.torronix.ratpack.metrics.MetricsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
final class RpcMetrics implements RpcListener {

    private final MetricRegistry registry;

    private final RpcMetricsSet allMetrics;
    /**
     * Keyed by descriptor instance. RpcDescriptor does not override equals, so two distinct
     * instances for the same path get separate entries while sharing one set of metric names.
     */
    private final Map<RpcDescriptor<?, ?>, RpcMetricsSet> sentMetrics = new ConcurrentHashMap<>();
    private final Map<RpcDescriptor<?, ?>, RpcMetricsSet> receivedMetrics = new ConcurrentHashMap<>();

    @Inject
    RpcMetrics(MetricRegistry registry) {
        this.registry = registry;
        this.allMetrics = new RpcMetricsSet(registry, "rpc.all");
    }

    @Override
    public void onSent(RpcDescriptor<?, ?> descriptor, RpcCallStats stats) {
        // The aggregate set is updated for every call in both directions, so "rpc.all" mixes sent
        // and received traffic.
        allMetrics.record(stats);
        sentMetrics.computeIfAbsent(descriptor, this::createSentMetrics).record(stats);
    }

    @Override
    public void onReceived(RpcDescriptor<?, ?> descriptor, RpcCallStats stats) {
        allMetrics.record(stats);
        receivedMetrics.computeIfAbsent(descriptor, this::createReceivedMetrics).record(stats);
    }

    private RpcMetricsSet createSentMetrics(RpcDescriptor<?, ?> descriptor) {
        return new RpcMetricsSet(registry, metricName(descriptor, true));
    }

    private RpcMetricsSet createReceivedMetrics(RpcDescriptor<?, ?> descriptor) {
        return new RpcMetricsSet(registry, metricName(descriptor, false));
    }

    private String metricName(RpcDescriptor<?, ?> descriptor, boolean sent) {
        String sentOrReceived = sent ? ".sent." : ".received.";
        // A sent call on fullPath "build/get" gives the prefix "rpc.sent.build/get", and each
        // metric then adds a suffix such as ".duration".
        return "rpc" + sentOrReceived + descriptor.fullPath;
    }

    private static final class RpcMetricsSet {

        private final Histogram sentBodyHistogram;
        private final Histogram receivedBodyHistogram;
        private final Meter failedMeter;
        private final Histogram durationHistogram;

        private RpcMetricsSet(MetricRegistry registry, String prefix) {
            // Histograms come from MetricsFactory, while the meter comes from registry.meter,
            // which returns an already registered meter of that name rather than failing.
            this.sentBodyHistogram = MetricsFactory.createHistogram(registry, prefix + ".sentBodySize");
            this.receivedBodyHistogram = MetricsFactory.createHistogram(registry, prefix + ".receivedBodySize");
            this.failedMeter = registry.meter(prefix + ".failed");
            this.durationHistogram = MetricsFactory.createHistogram(registry, prefix + ".duration");
        }

        public void record(RpcCallStats stats) {
            long sentBodySize = stats.sentBodySize;
            // Negative sizes are left out, so a size of -1 records nothing while 0 records a zero.
            if (sentBodySize >= 0) {
                sentBodyHistogram.update(sentBodySize);
            }

            long receivedBodySize = stats.receivedBodySize;
            if (receivedBodySize >= 0) {
                receivedBodyHistogram.update(receivedBodySize);
            }

            if (stats.failed) {
                failedMeter.mark();
            }

            // toMillis truncates, so 1.9 ms records 1. A negative duration is dropped rather than
            // recorded.
            long durationMillis = stats.duration.toMillis();
            if (durationMillis >= 0) {
                durationHistogram.update(Checks.checkNonNegative(durationMillis, "stats.duration"));
            }
        }
    }
}
