/*
 * Wires the feature subsystem. It installs application-mode bindings, routes FeatureCreator to
 * FeatureFactory, registers the per-request initializer, and resolves feature states from server
 * config.
 */
package com.torronix.ratpack.feature;

import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.ApplicationModeModule;

public final class FeatureModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ApplicationModeModule());
        bind(FeatureCreator.class).to(FeatureFactory.class);
        bind(RequestFeatureInitializer.class);
        bind(FeatureStateResolver.class).to(ConfigFeatureStateResolver.class);
    }

}
