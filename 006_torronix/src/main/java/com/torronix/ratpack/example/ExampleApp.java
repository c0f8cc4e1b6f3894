package com.torronix.ratpack.example;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.torronix.enterprise.app.rpc.RpcDescriptor;
import com.torronix.enterprise.app.rpc.RpcModule;
import com.torronix.enterprise.app.rpc.RpcSessionToken;
import com.torronix.enterprise.app.rpc.client.RpcClient;
import com.torronix.enterprise.app.rpc.client.RpcClient2;
import com.torronix.enterprise.app.rpc.server.Endpoint;
import com.torronix.enterprise.app.rpc.server.EndpointChainAction;
import com.torronix.enterprise.app.rpc.server.SessionValidator;
import com.torronix.ratpack.appmeta.AppMetaModule;
import com.torronix.ratpack.bootstrap.AppLauncher;
import com.torronix.ratpack.bootstrap.AppModule;
import com.torronix.ratpack.concurrency.Concurrency;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.readiness.EnterpriseReadinessFeature;
import com.torronix.ratpack.readiness.ReadinessHandler;
import com.torronix.ratpack.readiness.ReadinessModule;
import com.torronix.ratpack.readiness.ReadinessService;
import com.torronix.ratpack.session.SessionStorageType;

import java.net.URI;
import java.util.Optional;

import ratpack.exec.Promise;
import ratpack.handling.Chain;
import ratpack.handling.Context;
import ratpack.registry.Registry;
import ratpack.server.RatpackServer;
import ratpack.server.ServerConfigBuilder;

/**
 * A small application on the framework, started from an {@link AppLauncher} subclass with the
 * framework's modules. It serves the health routes ("healthy" and "health"), a "ping" route that
 * its readiness check polls, and, behind the readiness gate, the RPC endpoint "rpc/example/greet/v1".
 * Its main starts it, waits until it is ready, calls the endpoint with the RPC client and prints the
 * answer; the server then runs until the process is stopped.
 */
public final class ExampleApp extends AppLauncher {

    static final String TOKEN = "example-token";

    public static final class Greeting {
        public final String text;

        @JsonCreator
        public Greeting(@JsonProperty("text") String text) {
            this.text = text;
        }
    }

    static final class Greet extends RpcDescriptor<Greeting, Greeting> {
        Greet() {
            super("example", "greet/v1");
        }
    }

    static final Greet GREET = new Greet();

    static final class GreetEndpoint extends Endpoint<Greeting, Greeting, String> {
        GreetEndpoint() {
            super(GREET);
        }

        @Override
        public Promise<Greeting> handle(Context ctx, Greeting request, String caller) {
            return Promise.value(new Greeting("Hello " + request.text + ", from " + caller));
        }
    }

    /**
     * Accepts the one token that main sends.
     */
    static final class TokenValidator implements SessionValidator<String> {
        @Override
        public Promise<Optional<String>> find(RpcSessionToken token) {
            return Promise.value(Optional.of(token.token).filter(TOKEN::equals).map(t -> "example"));
        }
    }

    static final class Endpoints extends EndpointChainAction<String, GreetEndpoint, TokenValidator> {
        @Override
        protected String prefix() {
            return "example";
        }
    }

    @Override
    protected String appName() {
        return "example";
    }

    @Override
    protected int port() {
        return 5050;
    }

    @Override
    protected void configureServer(ServerConfigBuilder serverConfig) {
        // Development mode: no base dir or build stamp is needed. Readiness polls this app's own
        // ping route. Later sources (arguments, the override file) may still change these values.
        serverConfig.development(true);
        serverConfig.props(ImmutableMap.of(
            "readiness.readyUri", "http://localhost:" + port() + "/ping",
            "readiness.checkFrequency", "PT1S"
        ));
    }

    @Override
    protected Module appModule() {
        return Modules.combine(
            new AppModule(SessionStorageType.MEMORY),
            new AppMetaModule(),
            new ReadinessModule(),
            new RpcModule(),
            new AbstractModule() {
                @Override
                protected void configure() {
                    ConfigBinder.bindConfigPath(binder(), "/readiness", EnterpriseReadinessFeature.Config.class);
                    bind(TokenValidator.class);
                    bind(GreetEndpoint.class);
                }
            }
        );
    }

    @Override
    protected void configureChain(Chain chain) throws Exception {
        chain.get("ping", ctx -> ctx.render("pong"));
        chain.prefix("rpc", rpc -> rpc.insert(ReadinessHandler.class).insert(new Endpoints()));
    }

    public static void main(String[] args) throws Exception {
        RatpackServer server = new ExampleApp().start(args);
        Registry registry = server.getRegistry().get();
        System.out.println("Example app listening on port " + server.getBindPort());

        ReadinessService readiness = registry.get(ReadinessService.class);
        while (!readiness.isReady()) {
            Thread.sleep(100);
        }
        URI rpcBase = URI.create("http://localhost:" + server.getBindPort() + "/rpc");
        // The client is created inside the execution, whose threads its HTTP client runs on.
        Concurrency.runBlocking(Promise.flatten(() -> {
            RpcClient client = registry.get(RpcClient2.class).createSession(config -> {
            });
            return client.send(rpcBase, GREET, new Greeting("world"), new RpcSessionToken(TOKEN));
        }).operation(answer -> System.out.println("RPC example/greet/v1 answered: " + answer.text)));
    }
}
