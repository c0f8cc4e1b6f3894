package com.torronix.ratpack.bootstrap;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.torronix.ratpack.appmeta.AppMetaModule;
import com.torronix.ratpack.session.SessionStorageType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.server.RatpackServer;
import ratpack.server.ServerConfigBuilder;

/**
 * An application for tests: any free port, development mode, the given base dir, the framework's
 * app and meta modules with the given ones, and the given handlers.
 */
public class TestAppLauncher extends AppLauncher {
    private final String name;
    private final Path baseDir;
    private final Action<? super Chain> handlers;
    private final List<Module> modules = new ArrayList<>(List.of(new AppModule(SessionStorageType.MEMORY), new AppMetaModule()));

    public TestAppLauncher(String name, Path baseDir, Action<? super Chain> handlers, Module... modules) {
        this.name = name;
        this.baseDir = baseDir;
        this.handlers = handlers;
        this.modules.addAll(Arrays.asList(modules));
    }

    @Override
    protected String appName() {
        return name;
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
    }

    @Override
    protected Module appModule() {
        return Modules.combine(modules);
    }

    @Override
    protected void configureChain(Chain chain) throws Exception {
        handlers.execute(chain);
    }

    /**
     * Starts the application with no arguments, environment or system properties; its config file
     * is "{}" unless the test wrote one.
     */
    public RatpackServer start() throws Exception {
        Path config = baseDir.resolve(configFileName());
        if (!Files.exists(config)) {
            Files.writeString(config, "{}\n");
        }
        RatpackServer server = createServerWithEnv(new String[0], Map.of(), Map.of());
        server.start();
        return server;
    }
}
