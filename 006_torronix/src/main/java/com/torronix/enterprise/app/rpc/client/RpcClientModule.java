package com.torronix.enterprise.app.rpc.client;

import com.google.inject.AbstractModule;

/**
 * Binds the HTTP RPC client factory with the default client config.
 */
public final class RpcClientModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(HttpRpcClientConfig.class).toInstance(ImmutableHttpRpcClientConfig.builder().build());
        bind(RpcClient2.class).to(HttpRpcClient.class);
    }
}
