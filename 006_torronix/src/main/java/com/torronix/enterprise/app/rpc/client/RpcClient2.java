package com.torronix.enterprise.app.rpc.client;

import java.util.function.Consumer;

/**
 * Creates RPC clients from the bound client config, customized per session.
 */
public interface RpcClient2 {

    RpcClient createSession(Consumer<? super ImmutableHttpRpcClientConfig.Builder> customizeConfig);

}
