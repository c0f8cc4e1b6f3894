/*
 * Wires local-host detection: binds the /localToken config, registers the feature for the case
 * with a token path, and provides one shared LocalHostTokenHolder. Each request gets a
 * LocalHostGate from LocalTokenProvider, while LocalTokenFileWriter writes the holder's token to
 * the configured file at start, so the file and the check use the same token.
 */
package com.torronix.ratpack.http.localhost;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.appmeta.mode.ApplicationModeModule;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.FeatureModule;

import ratpack.guice.RequestScoped;

public final class LocalHostModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ApplicationModeModule());
        install(new FeatureModule());
        install(new ConfigModule());
        // Request scope runs the provider once per request, since the answer depends on that
        // request's address and headers.
        bind(LocalHostGate.class).toProvider(LocalTokenProvider.class).in(RequestScoped.class);
        bind(LocalTokenFileWriter.class);
        ConfigBinder.bindConfigPath(binder(), "/localToken", LocalHostConnectionDetectionFeature.Config.class);
        ConfigurableFeature.of(
            LocalHostConnectionDetectionFeature.class,
            binder(),
            s -> s
                .contextCondition(ctx -> ctx.getMetadata().environment != Environment.DEV)
                .configCondition(c -> c.tokenPath != null)
                .environments(new Environment[]{Environment.DEV})
        );
    }

    @Provides
    @Singleton
    static LocalHostTokenHolder provideLocalHostToken() {
        return new LocalHostTokenHolder();
    }
}
