/*
 * Guice module binding RpcSerializer to its static INSTANCE, so injection returns that shared
 * serializer.
 */
package com.torronix.enterprise.app.rpc.serialization;

import com.google.inject.AbstractModule;

public final class RpcSerializerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(RpcSerializer.class).toInstance(RpcSerializer.INSTANCE);
    }

}
