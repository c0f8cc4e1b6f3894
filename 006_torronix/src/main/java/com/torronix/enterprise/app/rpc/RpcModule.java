/*
 * Guice module that installs the common, client and server RPC modules together, so one install
 * wires both sides of the RPC layer.
 */
package com.torronix.enterprise.app.rpc;

import com.google.inject.AbstractModule;
import com.torronix.enterprise.app.rpc.client.RpcClientModule;
import com.torronix.enterprise.app.rpc.server.RpcServerModule;

public final class RpcModule extends AbstractModule {
    @Override
    protected void configure() {
        install(new RpcCommonModule());
        install(new RpcClientModule());
        install(new RpcServerModule());
    }
}
