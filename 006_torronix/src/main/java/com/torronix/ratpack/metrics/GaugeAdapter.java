/*
 * Adapts a Supplier to a metrics Gauge, so a method reference can be registered as a gauge whose
 * value is read afresh at each report.
 */
package com.torronix.ratpack.metrics;

import com.codahale.metrics.Gauge;

import java.util.function.Supplier;

public final class GaugeAdapter<T> implements Gauge<T> {

    private final Supplier<T> supplier;

    private GaugeAdapter(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> GaugeAdapter<T> of(Supplier<T> function) {
        return new GaugeAdapter<>(function);
    }

    @Override
    public T getValue() {
        return supplier.get();
    }

}
