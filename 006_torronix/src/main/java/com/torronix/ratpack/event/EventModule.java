package com.torronix.ratpack.event;

import com.torronix.inject.ApplicationModule;

/**
 * Module for the event dispatching software.
 */
public final class EventModule extends ApplicationModule {

    @Override
    protected void configure() {
        // Every injected EventDispatcher is the singleton that reads listener sets from the
        // injector.
        bind(EventDispatcher.class).to(EventDispatcherImpl.class);
    }

}
