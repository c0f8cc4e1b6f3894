/*
 * Starts real Ratpack servers from TestApp, a TestAppLauncher subclass whose entitlements and
 * plugins are fixed per test and whose base dir is the temporary directory. Each test writes
 * test-conf.yaml, calls createServerWithEnv with arguments, an environment map and a
 * system-property map instead of the real process values, starts the server and stops it in a
 * finally block. The checks cover which configuration source wins, the health endpoint moving
 * under appPath, and a plugin feature being enabled only when its service name is in the
 * entitlements.
 */
package com.torronix.ratpack.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torronix.ratpack.feature.Feature;
import com.torronix.ratpack.health.HealthCheckAlertFeature;
import com.torronix.ratpack.plugin.RatpackAppPlugin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ratpack.server.RatpackServer;
import ratpack.server.ServerConfig;

/**
 * Starts applications from an AppLauncher subclass with the framework's modules.
 */
class AppLauncherTest {

    @TempDir
    Path baseDir;

    /**
     * The application under test; its base dir holds "test-conf.yaml".
     */
    private class TestApp extends TestAppLauncher {
        /**
         * Returned as given from loadEntitlements; the first two tests pass an empty Optional.
         */
        private final Optional<Entitlements> entitlements;
        private final List<RatpackAppPlugin> plugins;

        TestApp(Optional<Entitlements> entitlements, List<RatpackAppPlugin> plugins) {
            // An empty handler chain, so the /healthy endpoint the tests call comes from the
            // launcher itself.
            super("Test", baseDir, chain -> { });
            this.entitlements = entitlements;
            this.plugins = plugins;
        }

        @Override
        protected Optional<Entitlements> loadEntitlements(Map<String, String> env) {
            return entitlements;
        }

        @Override
        protected List<RatpackAppPlugin> loadPlugins() {
            return plugins;
        }
    }

    @Test
    void startsWithConfigFromFileSystemPropertiesEnvironmentAndArgumentsInThatOrder() throws Exception {
        // Every key starts with a file value; b is then overridden by a system property, c by the
        // environment and d by an argument, so each source has exactly one key that shows it beats
        // the ones before.
        Files.writeString(baseDir.resolve("test-conf.yaml"), "a: file\nb: file\nc: file\nd: file\n");
        Files.writeString(baseDir.resolve("version.txt"), "1.2.3\n");
        RatpackServer server = new TestApp(Optional.empty(), List.of()).createServerWithEnv(
            new String[]{"d=arg"},
            Map.of("TEST_C", "env", "TEST_D", "env"),
            Map.of("test.b", "sys", "test.c", "sys", "other.a", "ignored"));
        server.start();
        try {
            ServerConfig config = server.getRegistry().get().get(ServerConfig.class);
            assertEquals(List.of("file", "sys", "env", "arg"), List.of(config.get("/a", String.class), config.get("/b", String.class), config.get("/c", String.class), config.get("/d", String.class)));
            // The contents of version.txt appear under /appId/version with the trailing newline
            // removed.
            assertEquals("1.2.3", config.get("/appId/version", String.class));

            HttpResponse<String> health = get(server, "/healthy");
            assertEquals(200, health.statusCode());
            assertEquals("true", health.body());
        } finally {
            server.stop();
        }
    }

    @Test
    void mountsTheHandlersUnderTheConfiguredAppPath() throws Exception {
        // The base path is written with a trailing slash.
        Files.writeString(baseDir.resolve("test-conf.yaml"), "appPath:\n  base: /app/\n");
        RatpackServer server = new TestApp(Optional.empty(), List.of()).createServerWithEnv(new String[0], Map.of(), Map.of());
        server.start();
        try {
            assertEquals(200, get(server, "/app/healthy").statusCode());
            // The 404 at the root shows the handlers were moved under the base path, not added a
            // second time.
            assertEquals(404, get(server, "/healthy").statusCode());
        } finally {
            server.stop();
        }
    }

    private static HttpResponse<String> get(RatpackServer server, String path) throws Exception {
        // Creates a new HttpClient for each request; it sends to the port the server actually
        // bound.
        return HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create("http://localhost:" + server.getBindPort() + path)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void gatesAPluginFeatureOnItsEntitlement() throws Exception {
        Files.writeString(baseDir.resolve("test-conf.yaml"), "{}\n");
        // The plugin maps HealthCheckAlertFeature to the service name "alerts", which must appear
        // in the entitlements for the feature to be on.
        RatpackAppPlugin plugin = new RatpackAppPlugin() {
            @Override
            public Map<Class<? extends Feature>, String> getServiceNames() {
                return Map.of(HealthCheckAlertFeature.class, "alerts");
            }
        };
        // The same plugin yields a disabled feature with an empty entitlement set and an enabled
        // one once "alerts" is in the set.
        assertFalse(alertsEnabled(new TestApp(Optional.of(new Entitlements(Set.of())), List.of(plugin))));
        assertTrue(alertsEnabled(new TestApp(Optional.of(new Entitlements(Set.of("alerts"))), List.of(plugin))));
    }

    private static boolean alertsEnabled(TestApp app) throws Exception {
        RatpackServer server = app.createServerWithEnv(new String[0], Map.of(), Map.of());
        server.start();
        try {
            // The feature is read from the started server's registry, and the server is stopped
            // before the value is returned.
            return server.getRegistry().get().get(HealthCheckAlertFeature.class).isEnabled();
        } finally {
            server.stop();
        }
    }
}
