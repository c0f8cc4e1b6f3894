/*
 * Declares a set of tracked-operation sources that other modules can contribute to and binds the
 * metrics reporter. It supplies a 60-second update interval as a default that another module can
 * replace through the optional binder.
 */
package com.torronix.ratpack.metrics.operations;

import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.OptionalBinder;
import com.torronix.inject.ApplicationModule;

import java.time.Duration;

public final class TrackedOperationModule extends ApplicationModule {
    @Override
    protected void configure() {
        // Declaring the set binder here lets `Set<TrackedOperationSource>` be injected even when
        // no module adds a source; it is then empty.
        Multibinder.newSetBinder(binder(), TrackedOperationSource.class);
        bind(TrackedOperationMetrics.class);

        OptionalBinder.newOptionalBinder(binder(), Config.class)
            .setDefault().toInstance(new Config(Duration.ofSeconds(60)));
    }

    static class Config {
        final Duration updateInterval;

        Config(Duration updateInterval) {
            this.updateInterval = updateInterval;
        }
    }
}
