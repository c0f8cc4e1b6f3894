/*
 * Wires the readiness pieces into Guice: the feature with its selection rules, the health-check
 * provider, the service implementation and the request handler.
 */
package com.torronix.ratpack.readiness;

import com.google.inject.AbstractModule;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.health.HealthCheckProvider;

import java.util.function.Predicate;

public final class ReadinessModule extends AbstractModule {

    @Override
    protected void configure() {

        //Feature
        ConfigurableFeature.of(EnterpriseReadinessFeature.class, binder(),
            c -> c
                .enabledFor(Visibility.PUBLIC)
                .matches(Environment.DEV, Visibility.PRIVATE)
                .enabledIf((Predicate<EnterpriseReadinessFeature.Config>) p -> p.readyUri != null)
        );

        // HealthCheck
        HealthCheckProvider.addProvider(binder(), ReadinessHealthCheck.class);

        // Service
        bind(ReadinessService.class).to(ReadinessServiceImpl.class);

        // handlers
        bind(ReadinessHandler.class);
    }
}
