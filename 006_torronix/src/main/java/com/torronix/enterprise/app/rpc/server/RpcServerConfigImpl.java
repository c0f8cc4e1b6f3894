package com.torronix.enterprise.app.rpc.server;

/**
 * The RPC server config with the defaults of {@link RpcServerConfig}.
 */
public final class RpcServerConfigImpl implements RpcServerConfig {

    private RpcServerConfigImpl() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public RpcServerConfigImpl build() {
            return new RpcServerConfigImpl();
        }
    }
}
