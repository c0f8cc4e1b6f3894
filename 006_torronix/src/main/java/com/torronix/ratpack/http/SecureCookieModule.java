/*
 * Registers SecureCookieInitializer with the injector so its per-execution cookie pass takes
 * effect.
 */
package com.torronix.ratpack.http;

import com.torronix.inject.ApplicationModule;

public final class SecureCookieModule extends ApplicationModule {
    @Override
    protected void configure() {
        bind(SecureCookieInitializer.class);
    }
}
