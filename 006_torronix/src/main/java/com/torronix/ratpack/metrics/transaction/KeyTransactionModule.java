/*
 * Binds the registry and routes `KeyTransactionRecorder` to it, so injecting either type yields
 * the same singleton instance.
 */
package com.torronix.ratpack.metrics.transaction;

import com.torronix.inject.ApplicationModule;

public final class KeyTransactionModule extends ApplicationModule {

    @Override
    protected void configure() {
        bind(KeyTransactionRegistry.class);
        bind(KeyTransactionRecorder.class).to(KeyTransactionRegistry.class);
    }
}
