package com.torronix.enterprise.app.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.enterprise.app.rpc.client.RpcHttpClient;
import com.torronix.enterprise.app.rpc.error.RpcError;
import com.torronix.enterprise.app.rpc.error.RpcErrorException;
import com.torronix.enterprise.app.rpc.metrics.RpcListener;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;
import com.torronix.enterprise.app.rpc.server.Endpoint;
import com.torronix.enterprise.app.rpc.server.EndpointChainAction;
import com.torronix.enterprise.app.rpc.server.RpcServerModule;
import com.torronix.enterprise.app.rpc.server.SessionValidator;
import com.torronix.ratpack.concurrency.Concurrency;
import com.torronix.ratpack.core.CoreModule;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.handler.ssl.SslContextBuilder;

import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ratpack.exec.Promise;
import ratpack.guice.Guice;
import ratpack.handling.Context;
import ratpack.http.client.HttpClient;
import ratpack.server.RatpackServer;
import ratpack.util.Exceptions;

/**
 * Calls an endpoint installed by EndpointChainAction with the real RPC modules, through RpcHttpClient.
 */
class RpcCallTest {

    public static final class Text {
        public final String text;

        @JsonCreator
        public Text(@JsonProperty("text") String text) {
            this.text = text;
        }
    }

    static final class Reverse extends RpcDescriptor<Text, Text> {
        Reverse() {
            super("test", "reverse/v1");
        }
    }

    static final Reverse REVERSE = new Reverse();

    static final class ReverseEndpoint extends Endpoint<Text, Text, String> {
        ReverseEndpoint() {
            super(REVERSE);
        }

        @Override
        public Promise<Text> handle(Context ctx, Text request, String user) {
            return Promise.value(new Text(user + ":" + new StringBuilder(request.text).reverse()));
        }
    }

    static final class Validator implements SessionValidator<String> {
        @Override
        public Promise<Optional<String>> find(RpcSessionToken token) {
            return Promise.value(Optional.of(token.token).filter("key-of-ann"::equals).map(key -> "ann"));
        }
    }

    static final class Endpoints extends EndpointChainAction<String, ReverseEndpoint, Validator> {
        @Override
        protected String prefix() {
            return "test";
        }
    }

    private RatpackServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = RatpackServer.start(s -> s
            .serverConfig(c -> c.port(0))
            .registry(Guice.registry(b -> b
                .module(new CoreModule()).module(new RpcCommonModule()).module(new RpcServerModule())
                .bindInstance(MetricRegistry.class, new MetricRegistry())
                .bindInstance(Validator.class, new Validator())
                .bindInstance(ReverseEndpoint.class, new ReverseEndpoint())))
            .handlers(chain -> chain.insert(new Endpoints())));
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
    }

    @Test
    void callsAnEndpointWithSmileBodies() {
        assertEquals("ann:cba", call("key-of-ann").text);
    }

    @Test
    void answersAnInvalidSessionWithAnRpcError() {
        RpcErrorException e = assertThrows(RpcErrorException.class, () -> call("key-of-bob"));

        assertEquals(RpcError.ErrorType.INVALID_SESSION, e.error.getType());
        assertEquals("Invalid session token", e.getMessage());
    }

    private Text call(String token) {
        AtomicReference<Text> result = new AtomicReference<>();
        Concurrency.runBlocking(Promise.flatten(() -> client().send(URI.create("http://localhost:" + server.getBindPort()), REVERSE, new Text("abc"), new RpcSessionToken(token)))
            .operation(result::set));
        return result.get();
    }

    private static RpcHttpClient client() throws Exception {
        return new RpcHttpClient(HttpClient.of(s -> s.poolSize(1)), RpcSerializer.INSTANCE, RpcListener.NOOP, UnpooledByteBufAllocator.DEFAULT,
            Duration.ofSeconds(5), Duration.ofSeconds(5), 1024 * 1024, () -> Exceptions.uncheck(() -> SslContextBuilder.forClient().build()), "X-Rpc-Session-Token", Clock.systemUTC());
    }
}
