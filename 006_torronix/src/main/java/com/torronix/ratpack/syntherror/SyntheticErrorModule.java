/*
 * Wires the synthetic-error feature into the application. It installs config and feature support,
 * binds SyntheticErrorFeature.Config to the /syntheticErrors config path, and registers the
 * feature with DEV and PROD environment settings. The feature is enabled only when the bound
 * config exists and has a non-empty status-code map.
 */
package com.torronix.ratpack.syntherror;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;

import java.util.function.Predicate;

public final class SyntheticErrorModule extends ApplicationModule {
    @Override
    protected void configure() {
        install(new ConfigModule());
        install(new FeatureModule());

        ConfigBinder.bindConfigPath(binder(), "/syntheticErrors", SyntheticErrorFeature.Config.class);
        ConfigurableFeature.of(SyntheticErrorFeature.class, binder(), s -> s
            .environments(new Environment[]{Environment.DEV})
            .environment(Environment.PROD)
            // Only enable handler if statusCodes is not null and not empty
            .enabledWhen((Predicate<SyntheticErrorFeature.Config>) c -> c != null && c.getStatusCodes() != null && !c.getStatusCodes().isEmpty()));
    }
}
