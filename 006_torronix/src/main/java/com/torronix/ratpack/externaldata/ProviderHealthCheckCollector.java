/*
 * Gathers every StatusReporter instance found in the Guice injector and wraps each in a
 * ProviderHealthCheck. The list reaches the health check runner through the HealthCheckProvider
 * set.
 */
package com.torronix.ratpack.externaldata;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.torronix.ratpack.health.HealthCheckProvider;
import com.torronix.ratpack.support2.collect.CollectionUtils;

import java.util.Collection;

import ratpack.guice.internal.GuiceUtil;
import ratpack.health.HealthCheck;
import ratpack.util.Types;

@Singleton
final class ProviderHealthCheckCollector implements HealthCheckProvider {

    private final Injector injector;

    @Inject
    ProviderHealthCheckCollector(Injector injector) {
        this.injector = injector;
    }

    @Override
    public Collection<HealthCheck> healthChecks() {
        // A new list and new wrappers are built on every call; null instances are skipped so no
        // wrapper holds a null reporter.
        return CollectionUtils.buildList(builder -> GuiceUtil.eachOfType(injector, Types.token(StatusReporter.class), p -> {
            if (p != null) {
                builder.add(new ProviderHealthCheck(p));
            }
        }));
    }
}
