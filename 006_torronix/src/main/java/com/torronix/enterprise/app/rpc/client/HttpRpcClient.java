/*
 * Builds RPC client sessions from shared injected parts and a base configuration. createSession
 * copies the injected config into a builder and lets the caller override fields. It then opens a
 * new Ratpack HttpClient with the resulting pool size and idle timeout. That client is handed to
 * RpcHttpClient along with the serializer, listener, allocator, timeouts, content limit, SSL
 * context source and session-token header. Each call yields its own config and its own connection
 * pool.
 */
package com.torronix.enterprise.app.rpc.client;

import com.torronix.enterprise.app.rpc.metrics.RpcListener;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;

import io.netty.buffer.ByteBufAllocator;

import java.time.Clock;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.http.client.HttpClient;
import ratpack.util.Exceptions;

@Singleton
final class HttpRpcClient implements RpcClient2 {

    private final RpcSerializer serializer;
    private final ByteBufAllocator allocator;
    private final HttpRpcClientConfig config;
    private final RpcListener metrics;
    private final Clock clock;

    @Inject
    public HttpRpcClient(
            RpcSerializer serialization,
            ByteBufAllocator allocator,
            HttpRpcClientConfig config, RpcListener metricsSink,
            Clock clock
    ) {
        this.serializer = serialization;
        this.allocator = allocator;
        this.config = config;
        this.metrics = metricsSink;
        this.clock = clock;
    }

    @Override
    public RpcClient createSession(Consumer<? super ImmutableHttpRpcClientConfig.Builder> customizeConfig) {
        // from(config) runs before the caller's consumer, so caller settings win. For example, a
        // base pool of 20 with a caller setting of 5 gives this session a pool of 5.
        HttpRpcClientConfig newConfig = com.torronix.enterprise.value.ValueType.create(HttpRpcClientConfig.class, customizer -> {
            customizer.from(config);
            customizeConfig.accept(customizer);
        });

        try {
            // sslContext is passed as a method reference, so the context is built only when
            // RpcHttpClient calls it.
            return new RpcHttpClient(
                    HttpClient.of(clientSpec -> clientSpec
                            .poolSize(newConfig.connectionPoolSize())
                            .idleTimeout(newConfig.idleTimeout())
                    ),
                    serializer, metrics, allocator,
                    newConfig.connectTimeout(), newConfig.requestTimeout(), newConfig.maxContentLength(), newConfig::sslContext, newConfig.sessionTokenHeader()
                    , clock
            );
        } catch (Exception e) {
            // HttpClient.of declares a checked Exception, so it is rethrown unchecked to keep
            // createSession free of a throws clause.
            throw Exceptions.uncheck(e);
        }
    }
}
