/*
 * Registers ProviderHealthCheckCollector as a health check provider, so bound StatusReporter
 * instances are reported as health checks.
 */
package com.torronix.ratpack.externaldata;

import com.google.inject.AbstractModule;
import com.torronix.ratpack.health.HealthCheckProvider;

public final class ExternalDataModule extends AbstractModule {

    @Override
    protected void configure() {
        HealthCheckProvider.addProvider(binder(), ProviderHealthCheckCollector.class);
    }

}
