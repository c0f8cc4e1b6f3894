/*
 * Gathers every `KeyTransactionGroup` bound in the injector and expands each into one metrics
 * bundle per enum constant, keyed by that constant. Construction reads all groups once and freezes
 * the map. `createOperation` chains the registration of every bundle, and `record` routes a
 * duration to the bundle for its type.
 */
package com.torronix.ratpack.metrics.transaction;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.torronix.ratpack.metrics.MetricsOperationProvider;

import java.time.Duration;

import ratpack.exec.Operation;
import ratpack.guice.internal.GuiceUtil;

/**
 * Records key transactions and conforms to {@link MetricsOperationProvider}.
 *
 *  @see KeyTransactionMetrics
 */
@Singleton
final class KeyTransactionRegistry implements MetricsOperationProvider, KeyTransactionRecorder {

    /**
     * Captures the wildcard generic type so group bindings can be looked up at runtime despite
     * erasure.
     */
    private static final TypeToken<KeyTransactionGroup<?>> GROUP_TYPE = new TypeToken<KeyTransactionGroup<?>>(){};
    private final ImmutableMap<KeyTransactionType, KeyTransactionMetrics> keyTransactions;

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Inject
    KeyTransactionRegistry(Injector injector) {
        this(allGroups(injector));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Iterable<? extends KeyTransactionGroup<?>> allGroups(Injector injector) {
        // `Iterables.transform` is lazy, so each provider's `get` runs while the constructor
        // iterates, creating the groups during registry construction.
        return Iterables.transform(GuiceUtil.allProvidersOfType(injector, GROUP_TYPE), p -> p.get());
    }

    private KeyTransactionRegistry(Iterable<? extends KeyTransactionGroup<?>> groups) {
        ImmutableMap.Builder<KeyTransactionType, KeyTransactionMetrics> builder = ImmutableMap.builder();
        for (KeyTransactionGroup<?> group : groups) {
            // Each constant's name becomes its metric prefix. If the same constant appears in two
            // groups, `build` throws on the duplicate key.
            group.getAllApdexThresholds().forEach((type, threshold) ->
                    builder.put(type, new KeyTransactionMetrics(type.getName(), threshold)));
        }
        this.keyTransactions = builder.build();
    }

    @Override
    public Operation createOperation(MetricRegistry metricRegistry) {
        // Starting from noop makes an empty registry yield an operation that does nothing; each
        // `next` runs one bundle's registration after the previous one completes.
        Operation op = Operation.noop();
        for (KeyTransactionMetrics kt : keyTransactions.values()) {
            op = op.next(kt.createOperation(metricRegistry));
        }

        return op;
    }

    @Override
    public void record(KeyTransactionType keyTransactionType, boolean successful, Duration duration) {
        // A type not declared by any bound group finds no entry, and the recording is dropped
        // without error.
        KeyTransactionMetrics keyTransaction = keyTransactions.get(keyTransactionType);
        if (keyTransaction != null) {
            keyTransaction.record(successful, duration);
        }
    }
}
