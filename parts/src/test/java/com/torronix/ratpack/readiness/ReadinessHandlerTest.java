package com.torronix.ratpack.readiness;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.torronix.ratpack.appmeta.AppMetaModule;
import com.torronix.ratpack.bootstrap.AppLauncher;
import com.torronix.ratpack.bootstrap.AppModule;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.http.SecurityHeaders;
import com.torronix.ratpack.session.SessionStorageType;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ratpack.handling.Chain;
import ratpack.server.RatpackServer;
import ratpack.server.ServerConfigBuilder;

/**
 * The readiness gate of an application whose readiness URI does not answer.
 */
class ReadinessHandlerTest {

    @TempDir
    Path baseDir;

    @Test
    void refusesRequestsUntilReadyWithAnotherStatusForAjaxCallers() throws Exception {
        Files.writeString(baseDir.resolve("gated-conf.yaml"), "{}\n");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppLauncher app = new AppLauncher() {
            @Override
            protected String appName() {
                return "Gated";
            }

            @Override
            protected int port() {
                return 0;
            }

            @Override
            protected Optional<Path> findBaseDir() {
                return Optional.of(baseDir);
            }

            @Override
            protected void configureServer(ServerConfigBuilder serverConfig) {
                serverConfig.development(true);
                serverConfig.props(Map.of("readiness.readyUri", "http://localhost:" + closedPort + "/"));
            }

            @Override
            protected Module appModule() {
                return Modules.combine(new AppModule(SessionStorageType.MEMORY), new AppMetaModule(), new ReadinessModule(), new AbstractModule() {
                    @Override
                    protected void configure() {
                        ConfigBinder.bindConfigPath(binder(), "/readiness", EnterpriseReadinessFeature.Config.class);
                    }
                });
            }

            @Override
            protected void configureChain(Chain chain) throws Exception {
                chain.prefix("gated", gated -> gated.insert(ReadinessHandler.class).get(ctx -> ctx.render("open")));
            }
        };
        RatpackServer server = app.createServerWithEnv(new String[0], Map.of(), Map.of());
        server.start();
        try {
            URI gated = URI.create("http://localhost:" + server.getBindPort() + "/gated");
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> browser = client.send(HttpRequest.newBuilder(gated).build(), HttpResponse.BodyHandlers.ofString());
            HttpResponse<String> ajax = client.send(HttpRequest.newBuilder(gated).header(SecurityHeaders.AJAX_REQUEST_HEADER.toString(), "true").build(), HttpResponse.BodyHandlers.ofString());

            assertEquals(503, browser.statusCode());
            assertEquals(501, ajax.statusCode());
        } finally {
            server.stop();
        }
    }
}
