package com.torronix.enterprise.app.rpc.server;

import com.google.inject.AbstractModule;

/**
 * Binds EndpointInstaller and the server config it needs beyond the common RPC bindings, the
 * clock and Ratpack's own. Applications install their endpoints with an EndpointChainAction.
 */
public final class RpcServerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RpcServerConfig.class).toInstance(RpcServerConfigImpl.builder().build());
        bind(EndpointInstaller.class);
    }
}
