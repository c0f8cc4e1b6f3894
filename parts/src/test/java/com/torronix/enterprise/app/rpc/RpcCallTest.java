/*
 * Starts a Ratpack server on a free port with the core and RPC Guice modules, a session validator
 * and two endpoints mounted by EndpointChainAction under the prefix test. A fresh server is
 * started before each test and stopped after it. Unary calls go through RpcHttpClient, while the
 * streaming test posts with the JDK HTTP client so it can read the raw server-sent events. The
 * server config is overridden with a 100 ms heartbeat, shorter than the 400 ms pause in the
 * letters stream, so keep-alives must appear in the response.
 */
package com.torronix.enterprise.app.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.enterprise.app.rpc.client.RpcHttpClient;
import com.google.common.reflect.TypeToken;
import com.google.inject.util.Modules;
import com.torronix.enterprise.app.rpc.error.RpcError;
import com.torronix.enterprise.app.rpc.error.RpcErrorException;
import com.torronix.enterprise.app.rpc.metrics.RpcListener;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;
import com.torronix.enterprise.app.rpc.server.Endpoint;
import com.torronix.enterprise.app.rpc.server.EndpointChainAction;
import com.torronix.enterprise.app.rpc.event.Event;
import com.torronix.enterprise.app.rpc.event.EventType;
import com.torronix.enterprise.app.rpc.event.RpcEventStream;
import com.torronix.enterprise.app.rpc.server.RpcServerConfig;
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
import ratpack.stream.Streams;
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

    /**
     * Descriptor for the unary reverse call, with test and reverse/v1 as its two constructor
     * arguments. The shared REVERSE instance serves both the endpoint and the client.
     */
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
            // The result is the session's user, a colon and the reversed text. For user ann and
            // text abc this gives ann:cba.
            return Promise.value(new Text(user + ":" + new StringBuilder(request.text).reverse()));
        }
    }

    /**
     * The only event type is TEXT, and its payload type is Text.
     */
    enum Kind implements EventType {
        TEXT;

        @Override
        public TypeToken<?> getTypeToken() {
            return TypeToken.of(Text.class);
        }
    }

    static final class Letters extends RpcDescriptor<Text, RpcEventStream<Kind>> {
        Letters() {
            super("test", "letters/v1");
        }
    }

    /**
     * Streams the request's letters, the first one alone and the others after a pause.
     */
    static final class LettersEndpoint extends Endpoint<Text, RpcEventStream<Kind>, String> {
        LettersEndpoint() {
            super(new Letters());
        }

        @Override
        public Promise<RpcEventStream<Kind>> handle(Context ctx, Text request, String user) {
            // flatYield calls the function once for each item requested, and the request number is
            // zero-based. Yielding null ends the stream. For abc the sequence is: i=0 gives a at
            // once, i=1 gives b after 400 ms, i=2 gives c, and i=3 gives null, which ends the
            // stream.
            return Promise.value(reader -> reader.execute(Streams.flatYield(r -> {
                int i = (int) r.getRequestNum();
                Promise<Event<Kind>> letter = Promise.value(i < request.text.length() ? Event.of(Kind.TEXT, new Text(request.text.substring(i, i + 1))) : null);
                // Only the second letter is deferred, so the stream is idle just once, between a
                // and b. That gap is where the heartbeats are expected.
                return i == 1 ? letter.defer(Duration.ofMillis(400)) : letter;
            })));
        }
    }

    static final class Validator implements SessionValidator<String> {
        @Override
        public Promise<Optional<String>> find(RpcSessionToken token) {
            // Only the token key-of-ann resolves, to user ann. Any other token yields empty, which
            // the invalid-session test expects to come back as an INVALID_SESSION error.
            return Promise.value(Optional.of(token.token).filter("key-of-ann"::equals).map(key -> "ann"));
        }
    }

    abstract static class Endpoints<E extends Endpoint<?, ?, String>> extends EndpointChainAction<String, E, Validator> {
        @Override
        protected String prefix() {
            return "test";
        }
    }

    private RatpackServer server;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 makes the OS pick a free port, which callers read back with getBindPort.
        server = RatpackServer.start(s -> s
            .serverConfig(c -> c.port(0))
            .registry(Guice.registry(b -> b
                .module(new CoreModule()).module(new RpcCommonModule())
                .module(Modules.override(new RpcServerModule()).with(binder -> binder.bind(RpcServerConfig.class).toInstance(new RpcServerConfig() {
                    @Override
                    public Duration eventStreamBufferWindow() {
                        return Duration.ofMillis(20);
                    }

                    @Override
                    public int eventStreamBufferEvents() {
                        return 2;
                    }

                    @Override
                    public Duration streamHeartbeatIdleInterval() {
                        // The 100 ms heartbeat is shorter than the 400 ms deferral in
                        // LettersEndpoint, so at least one keep-alive comment is sent during the
                        // pause.
                        return Duration.ofMillis(100);
                    }
                })))
                .bindInstance(MetricRegistry.class, new MetricRegistry())
                .bindInstance(Validator.class, new Validator())
                .bindInstance(ReverseEndpoint.class, new ReverseEndpoint())
                .bindInstance(LettersEndpoint.class, new LettersEndpoint())))
            .handlers(chain -> chain.insert(new Endpoints<ReverseEndpoint>() { }).insert(new Endpoints<LettersEndpoint>() { })));
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
    }

    @Test
    void callsAnEndpointWithSmileBodies() {
        // The client sends abc with ann's token, so the reply is ann:cba.
        assertEquals("ann:cba", call("key-of-ann").text);
    }

    @Test
    void answersAnInvalidSessionWithAnRpcError() {
        // The validator rejects key-of-bob, and the client turns the RPC error it gets back into a
        // thrown RpcErrorException.
        RpcErrorException e = assertThrows(RpcErrorException.class, () -> call("key-of-bob"));

        assertEquals(RpcError.ErrorType.INVALID_SESSION, e.error.getType());
        assertEquals("Invalid session token", e.getMessage());
    }

    @Test
    void streamsEventsWithAKeepAliveWhileIdle() throws Exception {
        // The request uses the same session header name as client() and a JSON body whose text is
        // abc.
        java.net.http.HttpResponse<String> response = java.net.http.HttpClient.newHttpClient().send(
            java.net.http.HttpRequest.newBuilder(URI.create("http://localhost:" + server.getBindPort() + "/test/letters/v1"))
                .header("Content-Type", "application/json").header("X-Rpc-Session-Token", "key-of-ann")
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString("{\"text\":\"abc\"}")).build(),
            java.net.http.HttpResponse.BodyHandlers.ofString());

        assertEquals("text/event-stream;charset=UTF-8", response.headers().firstValue("Content-Type").orElse(null));
        // The expected body is event a, then one or more ":\n\n" heartbeat comments sent during
        // the pause, then b and c back to back.
        assertTrue(response.body().matches("event: TEXT\ndata: \\{\"text\":\"a\"}\n\n(:\n\n)+"
            + "event: TEXT\ndata: \\{\"text\":\"b\"}\n\nevent: TEXT\ndata: \\{\"text\":\"c\"}\n\n"), response.body());
    }

    private Text call(String token) {
        AtomicReference<Text> result = new AtomicReference<>();
        // Promise.flatten defers building the client into the promise, so the exception its
        // construction may throw becomes a promise error. The AtomicReference carries the value
        // out, because the operation callback returns nothing.
        Concurrency.runBlocking(Promise.flatten(() -> client().send(URI.create("http://localhost:" + server.getBindPort()), REVERSE, new Text("abc"), new RpcSessionToken(token)))
            .operation(result::set));
        return result.get();
    }

    private static RpcHttpClient client() throws Exception {
        // The client has a pool of one connection, two 5-second durations and a 1 MiB (1024 ×
        // 1024) size argument, and it builds its SSL context lazily through a supplier. The header
        // name must match the one the streaming test sends.
        return new RpcHttpClient(HttpClient.of(s -> s.poolSize(1)), RpcSerializer.INSTANCE, RpcListener.NOOP, UnpooledByteBufAllocator.DEFAULT,
            Duration.ofSeconds(5), Duration.ofSeconds(5), 1024 * 1024, () -> Exceptions.uncheck(() -> SslContextBuilder.forClient().build()), "X-Rpc-Session-Token", Clock.systemUTC());
    }
}
