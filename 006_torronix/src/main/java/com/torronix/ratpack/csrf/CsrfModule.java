/*
 * Wires CSRF protection on the session: binds CsrfConfig from the /csrf config node, requires a
 * SessionStore from elsewhere, binds the filter, token generator and session-backed state factory,
 * registers CsrfRegenerator for startup and shutdown, and allows the session types it stores.
 */
package com.torronix.ratpack.csrf;

import com.google.inject.AbstractModule;
import com.torronix.enterprise.hooks.ShutdownHook;
import com.torronix.enterprise.hooks.StartupHook;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.config.ConfigModule;
import com.torronix.ratpack.session.SessionSupportModule;
import com.torronix.ratpack.uniqueid.UniqueId;

import java.time.Instant;

import ratpack.session.SessionModule;
import ratpack.session.SessionStore;

public final class CsrfModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new SessionSupportModule());
        install(new ConfigModule());
        ConfigBinder.bindConfigPath(binder(), "/csrf", CsrfConfig.class);

        // session storage is expected to be bound by another module
        requireBinding(SessionStore.class);

        bind(CsrfFilter.class);
        bind(CsrfTokenGenerator.class);
        bind(CsrfStateFactory.class).to(SessionCsrfStateFactory.class);

        StartupHook.bind(binder(), CsrfRegenerator.class);
        ShutdownHook.bind(binder(), CsrfRegenerator.class);

        // CsrfToken is stored in the session, so it and the types of its fields are listed as
        // allowed session types.
        SessionModule.allowTypes(binder(), CsrfToken.class, UniqueId.class, Instant.class);
    }

}
