/*
 * Runs each bound MetricsOperationProvider's operation against the registry in parallel. It
 * returns a single operation that completes once all of them have finished.
 */
package com.torronix.ratpack.metrics;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.inject.Injector;

import java.util.Set;

import ratpack.exec.Operation;
import ratpack.exec.util.ParallelBatch;
import ratpack.func.BiAction;
import ratpack.guice.internal.GuiceUtil;
import ratpack.util.Types;

public final class MetricsProviderRunner {

    private MetricsProviderRunner() {
    }

    public static Operation runAll(Injector injector, MetricRegistry metricRegistry) {
        // An identity set ensures that an instance bound under several keys runs only once.
        Set<MetricsOperationProvider> providers = Sets.newIdentityHashSet();
        GuiceUtil.eachOfType(injector, Types.token(MetricsOperationProvider.class), providers::add);
        return ParallelBatch.of(
            Iterables.transform(providers, m -> m.createOperation(metricRegistry).promise())
        ).forEach(BiAction.noop());
    }

}
