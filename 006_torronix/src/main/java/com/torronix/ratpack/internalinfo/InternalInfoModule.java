/*
 * Guice module that wires the internal info routes. It installs the feature, config and local-host
 * modules it depends on and binds InternalInfoFeature.Config to the /internalInfo config path. It
 * declares the three feature flags. It then creates two multibinder sets, one for providers of
 * routes that need no credentials and one for the guarded providers, seeds each with its built-in
 * routes class, and binds the router and auth handler that consume those sets.
 */
package com.torronix.ratpack.internalinfo;

import com.google.inject.multibindings.Multibinder;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.Feature;
import com.torronix.ratpack.feature.FeatureBuilder;
import com.torronix.ratpack.feature.FeatureModule;
import com.torronix.ratpack.http.localhost.LocalHostModule;

public final class InternalInfoModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new FeatureModule());
        install(new ConfigModule());
        install(new LocalHostModule());

        ConfigBinder.bindConfigPath(binder(), "/internalInfo", InternalInfoFeature.Config.class);

        // The info routes feature is enabled in every environment; its Config comes from the
        // binding above.
        ConfigurableFeature.of(InternalInfoFeature.class, binder(), FeatureBuilder::enableForAllEnvs);

        Feature.of(AllowLocalAnonymousAccessToSensitiveInfoFeature.class, binder(), s -> s
            .filterEditionChannel(Environment.PROD, Visibility.PUBLIC)
            .selectEditions(new Environment[]{Environment.DEV})
        );

        Feature.of(InfoHeadersFeature.class, binder(), s -> s
            .none()
            .selectAllEditions()
        );

        // Creating the set binder before registering makes sure the injected Set exists and can be
        // added to by other modules as well.
        Multibinder.newSetBinder(binder(), NonSensitiveInfoProvider.class);
        NonSensitiveInfoProvider.register(binder(), NonSensitiveInfoRoutes.class);
        bind(InternalInfoRouter.class);

        // Sensitive providers go in a separate set, so InternalInfoRouter can mount them behind
        // InfoAuthHandler.
        Multibinder.newSetBinder(binder(), SensitiveInfoProvider.class);
        SensitiveInfoProvider.register(binder(), SensitiveInfoRoutes.class);
        bind(InfoAuthHandler.class);
    }
}
