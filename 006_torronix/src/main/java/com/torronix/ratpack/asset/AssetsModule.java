/*
 * Wires the asset feature into Guice: installs the config, security header and app path modules it
 * depends on, binds AssetsConfig from configuration, and provides AssetRoots from the configured
 * resource path.
 */
package com.torronix.ratpack.asset;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.apppath.AppPathModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.http.SecurityHeadersModule;

public final class AssetsModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ConfigModule());
        install(new SecurityHeadersModule());
        install(new AppPathModule());

        ConfigBinder.bindConfigClass(binder(), AssetsConfig.class);

        bind(LazyAssetManifest.class);
        // AssetManifest resolves to the lazy manifest, which AssetLifecycle fills at server start.
        bind(AssetManifest.class).to(LazyAssetManifest.class);

        bind(AssetHandler.class);
        bind(AssetsSupport.class);
        bind(AssetLifecycle.class);
        bind(AssetManifestProvider.class);
    }

    @Provides
    @Singleton
    static AssetRoots provideAssetRoots(AssetsConfig config) {
        return AssetRoots.fromResourcePath(config.resourcePath());
    }
    
}
