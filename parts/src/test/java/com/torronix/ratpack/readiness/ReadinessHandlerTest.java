/*
 * Starts an application whose /gated prefix runs the readiness handler before a handler that
 * renders "open". The readiness URI points at a port nothing listens on, so the application never
 * becomes ready. A plain request and one carrying the AJAX request header then get different
 * refusal statuses.
 */
package com.torronix.ratpack.readiness;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.AbstractModule;
import com.torronix.ratpack.bootstrap.TestAppLauncher;
import com.torronix.ratpack.config.ConfigBinder;
import com.torronix.ratpack.http.SecurityHeaders;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that was just free, so a
        // connection to it is refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RatpackServer server = new TestAppLauncher("Gated", baseDir,
            chain -> chain.prefix("gated", gated -> gated.insert(ReadinessHandler.class).get(ctx -> ctx.render("open"))),
            new ReadinessModule(), new AbstractModule() {
                @Override
                protected void configure() {
                    // Binds the "/readiness" section of the server config to the feature's config
                    // type, which is where the readiness.readyUri property set below lands.
                    ConfigBinder.bindConfigPath(binder(), "/readiness", EnterpriseReadinessFeature.Config.class);
                }
            }) {
            @Override
            protected void configureServer(ServerConfigBuilder serverConfig) {
                // The super call keeps development mode on before the readiness property is added.
                super.configureServer(serverConfig);
                serverConfig.props(Map.of("readiness.readyUri", "http://localhost:" + closedPort + "/"));
            }
        }.start();
        try {
            URI gated = URI.create("http://localhost:" + server.getBindPort() + "/gated");
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> browser = client.send(HttpRequest.newBuilder(gated).build(), HttpResponse.BodyHandlers.ofString());
            HttpResponse<String> ajax = client.send(HttpRequest.newBuilder(gated).header(SecurityHeaders.AJAX_REQUEST_HEADER.toString(), "true").build(), HttpResponse.BodyHandlers.ofString());

            assertEquals(503, browser.statusCode());
            // The same gate answers 503 to a browser request but 501 when the AJAX header is
            // present.
            assertEquals(501, ajax.statusCode());
        } finally {
            server.stop();
        }
    }
}
