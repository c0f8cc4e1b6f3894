/*
 * Binds ExecutionTracker so the registry exposes it as initializer and service.
 */
package com.torronix.ratpack.shutdown;

import com.torronix.inject.ApplicationModule;

public final class ShutdownModule extends ApplicationModule {

    @Override
    protected void configure() {
        bind(ExecutionTracker.class);
    }

}
