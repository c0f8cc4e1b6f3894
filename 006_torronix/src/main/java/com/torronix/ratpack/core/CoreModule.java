package com.torronix.ratpack.core;

import com.torronix.inject.ApplicationModule;

import java.time.Clock;

/**
 * Binds the clock that the application reads the time from.
 */
public final class CoreModule extends ApplicationModule {

    @Override
    protected void configure() {
        bind(Clock.class).toInstance(Clock.systemUTC());
    }
}
