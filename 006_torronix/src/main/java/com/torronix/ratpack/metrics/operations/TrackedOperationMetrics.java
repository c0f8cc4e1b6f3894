/*
 * Periodically gathers the running flags from every bound tracked-operation source into one shared
 * map and exposes each flag as a 0/1 gauge named with the `logicalOperation.` prefix. The
 * constructor publishes a first map, then registers one gauge per name seen at that moment.
 * `refresh` swaps in a fresh map, and each gauge looks its name up in whichever map was set last.
 */
package com.torronix.ratpack.metrics.operations;

import com.codahale.metrics.MetricRegistry;
import com.torronix.enterprise.util.lang.MutableRef;
import com.torronix.ratpack.metrics.GaugeAdapter;
import com.torronix.ratpack.scheduling.periodic.PeriodicTask;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.exec.ExecController;

@Singleton
public final class TrackedOperationMetrics extends PeriodicTask {

    private static final String METRIC_PREFIX = "logicalOperation.";

    private final Set<TrackedOperationSource> trackedOps;
    /**
     * Replaced wholesale rather than mutated, so a gauge read never sees a half-built map.
     */
    private final MutableRef<Map<String, Boolean>> statuses = MutableRef.create();

    @Inject
    public TrackedOperationMetrics(ExecController execController,
        MetricRegistry metricRegistry,
        Set<TrackedOperationSource> trackedOps,
        TrackedOperationModule.Config config) {

        super("tracked-background-operation-metrics-reporting", execController, config.updateInterval);
        this.trackedOps = trackedOps;

        // Must run before the gauges are registered so their lookups find a populated map.
        publishStatuses();
        // Gauges exist only for names present in this first snapshot; names that first appear
        // later are published in the map but get no gauge.
        trackedOperations().forEach(op ->
            metricRegistry.register(METRIC_PREFIX + op.name,
                GaugeAdapter.of(() -> statuses.get().get(op.name) ? 1 : 0))
        );
    }

    @Override
    protected void refresh() {
        publishStatuses();
    }

    private Stream<TrackedBackgroundOperation> trackedOperations() {
        return trackedOps.stream().map(TrackedOperationSource::snapshot)
            .flatMap(Collection::stream);
    }

    private void publishStatuses() {
        // `Collectors.toMap` throws `IllegalStateException` if two sources report the same name.
        statuses.set(trackedOperations().collect(Collectors.toMap(op -> op.name, op -> op.running)));
    }
}
