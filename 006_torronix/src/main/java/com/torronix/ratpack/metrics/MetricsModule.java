/*
 * Wires the metrics stack into Guice. It installs Dropwizard server metrics with request timing
 * routed through RequestTimingFilter, binds the metrics config, and adds the key transaction and
 * tracked operation modules. It also binds the reporting service and the reporter feature. The
 * feature is enabled only when the config has a reporter section with a non-blank host and a
 * non-zero port, and MetricsReportingService builds a reporter only in that case.
 */
package com.torronix.ratpack.metrics;

import com.google.inject.AbstractModule;
import com.google.inject.util.Modules;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;
import com.torronix.ratpack.http.client.HttpClientModule;
import com.torronix.ratpack.metrics.operations.TrackedOperationModule;
import com.torronix.ratpack.metrics.transaction.KeyTransactionModule;

import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

import ratpack.dropwizard.metrics.DropwizardMetricsConfig;
import ratpack.dropwizard.metrics.DropwizardMetricsModule;
import ratpack.dropwizard.metrics.RequestTimingHandler;
import ratpack.server.ServerConfig;

public final class MetricsModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new HttpClientModule());
        // Modules.override makes this binding take precedence over any binding
        // DropwizardMetricsModule makes for RequestTimingHandler.
        install(Modules.override(new ServerMetricsModule()).with(new AbstractModule() {
            @Override
            protected void configure() {
                bind(RequestTimingHandler.class).to(RequestTimingFilter.class);
            }
        }));
        install(new FeatureModule());
        install(new ConfigModule());
        ConfigBinder.bindConfigClass(binder(), MetricsConfig.class);
        install(new KeyTransactionModule());
        install(new TrackedOperationModule());
        bind(MetricsReportingService.class);
        ConfigurableFeature.of(GradleEnterpriseMetricsReporterFeature.class, binder(), s ->
            s.configuration().enabledIf((Predicate<MetricsConfig>) c ->
                c.getGradleEnterpriseReporter() != null
                    && !StringUtils.isBlank(c.getGradleEnterpriseReporter().getHost())
                    && c.getGradleEnterpriseReporter().getPort() != 0
            )
        );
    }

    private static final class ServerMetricsModule extends DropwizardMetricsModule {

        @Override
        protected void defaultConfig(ServerConfig serverConfig, DropwizardMetricsConfig config) {
            // Turns off timing of blocking calls by default.
            config.blockingTimingMetrics(false);
        }
    }

}
