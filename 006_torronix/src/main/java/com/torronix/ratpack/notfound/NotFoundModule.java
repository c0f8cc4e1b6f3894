/*
 * Guice module that binds NotFoundAction so it can be injected.
 */
package com.torronix.ratpack.notfound;

import com.google.inject.AbstractModule;

public final class NotFoundModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NotFoundAction.class);
    }
}
