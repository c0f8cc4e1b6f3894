package com.torronix.enterprise.app.rpc;

import com.google.inject.AbstractModule;
import com.torronix.enterprise.app.rpc.metrics.RpcMetricsModule;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializerModule;

/**
 * The bindings that RPC clients and servers share: the serializer and the call metrics.
 */
public final class RpcCommonModule extends AbstractModule {
    @Override
    protected void configure() {
        install(new RpcSerializerModule());
        install(new RpcMetricsModule());
    }
}
