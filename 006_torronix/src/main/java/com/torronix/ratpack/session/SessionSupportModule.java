package com.torronix.ratpack.session;

import com.torronix.inject.ApplicationModule;

import ratpack.session.SessionModule;

/**
 * Ratpack's sessions: the session cookie, serialization and, unless overridden, an in-memory
 * session store.
 */
public final class SessionSupportModule extends ApplicationModule {

    @Override
    protected void configure() {
        install(new SessionModule());
    }
}
