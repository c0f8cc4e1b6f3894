/*
 * Binds the configuration found at /httpClient to HttpClientConfig and builds a Ratpack HttpClient
 * from it, so every injection of HttpClient gets the same pooled instance.
 */
package com.torronix.ratpack.http.client;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;

import ratpack.http.client.HttpClient;

public final class HttpClientModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new ConfigModule());
        ConfigBinder.bindConfigPath(binder(), "/httpClient", HttpClientConfig.class);
    }

    @Provides
    @Singleton
    HttpClient provideHttpClient(HttpClientConfig config) throws Exception {
        // Each config field maps one-to-one onto the client spec; @Singleton means this runs once
        // per injector.
        return HttpClient.of(s -> s
            .poolSize(config.poolSize)
            .idleTimeout(config.poolIdleTimeout)
            .maxContentLength(config.maxContentLength)
        );
    }

}
