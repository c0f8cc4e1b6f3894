/*
 * Wires the health check subsystem into Guice. It loads HealthCheckConfig from the /healthCheck
 * config path, binds the runner and both handlers, declares the provider set, adds the health
 * routes and registers HealthCheckAlertFeature.
 */
package com.torronix.ratpack.health;

import com.google.inject.multibindings.Multibinder;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.Feature;
import com.torronix.ratpack.feature.FeatureModule;
import com.torronix.ratpack.internalinfo.ChainAction;

public final class HealthCheckModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ConfigModule());
        install(new FeatureModule());

        ConfigBinder.bindConfigPath(binder(), "/healthCheck", HealthCheckConfig.class);
        bind(HealthCheckRunner.class).to(DefaultHealthCheckRunner.class);
        bind(DefaultHealthCheckRunner.class);
        bind(HealthCheckDetailHandler.class);
        bind(HealthCheckStatusHandler.class);
        // Declaring the set binder with no bindings keeps Set<HealthCheckProvider> injectable when
        // no module adds a provider.
        Multibinder.newSetBinder(binder(), HealthCheckProvider.class);

        ChainAction.addAction(binder(), HealthCheckRoutes.class);

        // The filter accepts every context, so the channel and edition selection alone decides
        // where the feature applies.
        Feature.of(HealthCheckAlertFeature.class, binder(), s -> s
            .selectChannel(Visibility.PUBLIC).selectAllEditions().filter(ctx -> true).unrestricted()
        );
    }

}
