/*
 * Mounts RPC endpoints onto a Ratpack chain. Each call opens a sub-chain at the given base path,
 * registers the shared RpcErrorHandler there so failures from these handlers are rendered by it,
 * and adds one POST handler per endpoint at the endpoint's path. Every handler gets the same
 * injected serializer, metrics listener, allocator, config, clock and stream canceller, plus the
 * session validator passed to that call.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.netty.buffer.ByteBufAllocator;

import java.time.Clock;

import ratpack.handling.Chain;

import com.torronix.enterprise.app.rpc.metrics.RpcListener;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;
import com.torronix.ratpack.http.StreamCanceller;

@Singleton
public final class EndpointInstaller {

    private final RpcSerializer serialization;
    private final RpcErrorHandler errorHandler;
    private final ByteBufAllocator allocator;
    private final RpcListener metricsSink;
    private final RpcServerConfig rpcServerConfig;
    private final Clock clock;
    private final StreamCanceller closeConnectionOnShutdownService;

    @Inject
    EndpointInstaller(
            RpcSerializer serialization,
            RpcErrorHandler errorHandler,
            ByteBufAllocator allocator,
            RpcListener metricsSink,
            RpcServerConfig rpcServerConfig,
            Clock clock,
            StreamCanceller closeConnectionOnShutdownService) {
        this.serialization = serialization;
        this.errorHandler = errorHandler;
        this.allocator = allocator;
        this.metricsSink = metricsSink;
        this.rpcServerConfig = rpcServerConfig;
        this.clock = clock;
        this.closeConnectionOnShutdownService = closeConnectionOnShutdownService;
    }

    public <SES, E extends Endpoint<?, ?, SES>> void install(
            Chain chain,
            String base,
            SessionValidator<SES> sessionValidator,
            Iterable<E> endpoints) throws Exception {

        chain.prefix(base, endpointChain -> {
            // Registering the error handler inside the prefix keeps it scoped to these endpoints;
            // Ratpack looks up client and server error handlers from the registry.
            endpointChain.register(spec -> spec
                    .add(errorHandler));

            for (E endpoint : endpoints) {
                // Only POST is mapped; each RequestHandler is built once here and reused for every
                // request to that path.
                endpointChain.post(
                        endpoint.getPath(),
                        new RequestHandler(
                                endpoint,
                                serialization,
                                metricsSink,
                                allocator,
                                sessionValidator,
                                closeConnectionOnShutdownService,
                                rpcServerConfig,
                                clock));
            }
        });
    }
}
