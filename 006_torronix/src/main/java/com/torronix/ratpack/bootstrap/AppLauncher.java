/*
 * Boots a Ratpack server for a subclass that supplies an app name and a default port. start
 * registers the stop hook, builds the server and exits the process on any startup failure.
 * createServerWithEnv filters environment and system properties, finds a base directory and
 * version, and passes a LaunchConfig to buildServer. buildServer assembles the ServerConfig and a
 * Guice registry layered from system, user, plugin, override and imposition modules. The app name
 * sets every config naming convention: the config file, the env var prefix, the property prefix
 * and the override variable.
 */
package com.torronix.ratpack.bootstrap;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.google.inject.util.Modules;
import com.torronix.process.shutdown.ServerStopper;
import com.torronix.obfuscation.ObfuscationControl;
import com.torronix.ratpack.appmeta.version.VersionReader;
import com.torronix.ratpack.apppath.AppPath;
import com.torronix.ratpack.config.ConfigObjectModule;
import com.torronix.ratpack.config.ObjectMapperFactory;
import com.torronix.ratpack.config.ServerConfigModule;
import com.torronix.ratpack.error.ErrorHandler;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.Feature;
import com.torronix.ratpack.feature.FeatureSpec;
import com.torronix.ratpack.plugin.PluginLoader;
import com.torronix.ratpack.plugin.RatpackAppPlugin;
import com.torronix.ratpack.support2.collect.CollectionUtils;

import io.netty.handler.ssl.SslContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.config.internal.source.ByteSourcePropertiesConfigSource;
import ratpack.config.internal.source.EnvironmentConfigSource;
import ratpack.error.ClientErrorHandler;
import ratpack.error.ServerErrorHandler;
import ratpack.guice.BindingsSpec;
import ratpack.guice.internal.RatpackBaseRegistryModule;
import ratpack.handling.Chain;
import ratpack.server.RatpackServer;
import ratpack.server.ServerConfig;
import ratpack.server.ServerConfigBuilder;
import ratpack.server.internal.BaseDirFinder;
import ratpack.server.internal.ServerEnvironment;
import ratpack.util.Types;
import ratpack.util.internal.Paths2;

@SuppressWarnings({
    "UnusedReturnValue", "MethodOverridesStaticMethodOfSuperclass", "MethodMayBeStatic", "SameReturnValue"
})
public abstract class AppLauncher {

    // Orders plugins by simple class name, with the full class name breaking ties, so module order
    // does not depend on the order the loader returns plugins in.
    private static final Comparator<RatpackAppPlugin> pluginComparator = Comparator
        .<RatpackAppPlugin, String>comparing(p -> p.getClass().getSimpleName())
        .thenComparing(p -> p.getClass().getName());

    protected String configFileName() {
        return defaultConfigFileName();
    }

    // For appName "Shop" this gives "shop-conf.yaml", which serves both as the marker for finding
    // the base dir and as the yaml file loaded from it.
    protected String defaultConfigFileName() {
        return appName().toLowerCase(Locale.ROOT) + "-conf.yaml";
    }

    // For "Shop" this gives "SHOP_"; only env vars with this prefix feed config in
    // buildServerConfig.
    public String envVarPrefix() {
        return appName().toUpperCase(Locale.ROOT) + "_";
    }

    // For "Shop" this gives "shop."; system properties starting with it become config keys with
    // the prefix removed.
    private String propertyPrefix() {
        return appName().toLowerCase(Locale.ROOT) + ".";
    }

    // For "Shop" this gives "SHOP_CONFIG_OVERRIDE_FILE", the env var holding the path of a
    // properties file that is applied late in buildServerConfig.
    private String configOverrideEnvVar() {
        return appName().toUpperCase(Locale.ROOT) + "_CONFIG_OVERRIDE_FILE";
    }

    protected Logger logger() {
        return LoggerFactory.getLogger(getClass());
    }

    // Property names listed here are removed before config is built; filterSystemProperties adds
    // plugin feature properties to this list.
    protected List<String> blockedSystemProperties() {
        return ImmutableList.of();
    }

    protected List<RatpackAppPlugin> loadPlugins() {
        return PluginLoader.current().getPlugins();
    }

    @SuppressWarnings("unused")
    public final RatpackServer start(String... args) {
        // Must run before the server is built so the stop hook is in place; createServer called
        // directly skips it.
        initialize();
        try {
            RatpackServer server = createServer(args);
            server.start();
            return server;
        } catch (Throwable t) {
            logger().error("Startup failure - ", t);
            System.err.println("Application failed to start - see application logs for details.");
            System.exit(1);
            return null;
        }
    }

    protected void initialize() {
        ServerStopper.register();
    }

    @SuppressWarnings("ConstantConditions")
    public RatpackServer createServer(String[] args) throws Exception {
        // Uses the live process environment and system properties, with the properties copied into
        // a string map.
        return createServerWithEnv(args, System.getenv(), Maps.fromProperties(System.getProperties()));
    }


    public RatpackServer createServerWithEnv(String[] args, Map<String, String> env, Map<String, String> sysProps) throws Exception {
        // Entitlements are loaded first because they decide which feature system properties
        // survive filtering.
        Optional<Entitlements> maybeEntitlements = loadEntitlements(env);

        List<RatpackAppPlugin> plugins = loadPlugins();

        Logger logger = logger();
        if (plugins.isEmpty()) {
            logger.info("No app plugins loaded");
        } else {
            String names = plugins.stream().map(i -> i.getClass().getSimpleName()).collect(Collectors.joining(", "));
            logger.info("Loaded app plugins: " + names);
        }

        // Blocked env keys are dropped before anything reads the env, including PORT and the
        // override variable.
        Set<String> blockedEnvKeys = blockedEnvironmentKeys(env);
        LaunchConfig.Builder appInvocationBuilder = LaunchConfig.builder()
            .args(args)
            .env(Maps.filterKeys(env, k -> !blockedEnvKeys.contains(k)))
            .sysProps(filterSystemProperties(plugins, sysProps, maybeEntitlements));

        // With no base dir found, neither baseDir nor version is set, so buildServerConfig loads
        // no yaml file and sets no version.
        Optional<Path> baseDirOpt = findBaseDir();
        baseDirOpt.ifPresent(appInvocationBuilder::baseDir);
        baseDirOpt.map(AppLauncher::readAppVersion).ifPresent(appInvocationBuilder::version);

        return buildServer(plugins, appInvocationBuilder.build(), maybeEntitlements);
    }

    // Skips env filtering, the base dir search and entitlements, so no entitlements binding or
    // feature modules are installed.
    public RatpackServer createServerFromInvocation(LaunchConfig invocation) throws Exception {
        return buildServer(loadPlugins(), invocation, Optional.empty());
    }

    @SuppressWarnings("NullableProblems")
    private RatpackServer buildServer(List<RatpackAppPlugin> plugins, LaunchConfig invocation, Optional<Entitlements> maybeLicenseFileEntitlements) throws Exception {
        ImmutableList<RatpackAppPlugin> sortedPlugins = ImmutableList.sortedCopyOf(pluginComparator, plugins);
        return RatpackServer.of(s -> {
            // Plugins configure the builder in the order given, while the registry modules below
            // use the sorted order.
            s.serverConfig(buildServerConfig(invocation, plugins));
            s.registry(baseRegistry -> {
                ServerConfig serverConfig = baseRegistry.get(ServerConfig.class);

                List<Module> systemModules = ImmutableList.of(
                    new ConfigObjectModule(serverConfig.getRequiredConfig()),
                    new RatpackBaseRegistryModule(baseRegistry),
                    new ServerConfigModule()
                );

                // The user layer holds the core module, the app module and each plugin module; the
                // entitlements binding and feature decorations are added only when entitlements
                // exist.
                List<Module> userModules = new ArrayList<>();
                userModules.add(new CoreModule());
                userModules.add(appModule());
                sortedPlugins.forEach(p -> userModules.add(p.getModule()));
                maybeLicenseFileEntitlements.ifPresent(entitlements -> {
                    userModules.add(entitlementsModule(entitlements));
                    sortedPlugins.forEach(p -> userModules.add(featureModule(p.getServiceNames(), entitlements)));
                });

                List<Module> overrideModules = new ArrayList<>();
                overrideModules.add(overrideModule());
                sortedPlugins.forEach(p -> overrideModules.add(p.getOverrideModule()));

                // Each Modules.override lets the next layer replace bindings of the one before,
                // giving the precedence imposition > configureBindings > override modules > user
                // modules > system modules.
                Module endModule = Modules.override(systemModules).with(userModules);
                endModule = Modules.override(endModule).with(overrideModules);
                endModule = Modules.override(endModule).with(new UserBindingsModule(serverConfig));
                endModule = Modules.override(endModule).with(new ImpositionBindingsModule(serverConfig));
                Stage stage = serverConfig.isDevelopment() ? Stage.DEVELOPMENT : Stage.PRODUCTION;
                Injector injector = Guice.createInjector(stage, endModule);
                return ratpack.guice.Guice.registry(injector);
            });
            s.handlers(chain -> {
                AppPath appPath = chain.getRegistry().get(AppPath.class);
                // A non-root AppPath mounts every handler, error handlers and notFound included,
                // under its prefix.
                if (appPath.isRoot()) {
                    setupHandlers(chain);
                } else {
                    chain.prefix(appPath.getPrefix(), this::setupHandlers);
                }
            });
        });
    }

    // The default grants no entitlements, which means every plugin feature system property is
    // blocked.
    protected Optional<Entitlements> loadEntitlements(Map<String, String> env) {
        return Optional.empty();
    }

    private AbstractModule entitlementsModule(final Entitlements entitlementsHolder) {
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(Entitlements.class).toInstance(entitlementsHolder);
            }
        };
    }

    // Routes the subclass's configureBindings into its own layer, placed above the override
    // modules but below impositions.
    private class UserBindingsModule extends BindingsModule {
        UserBindingsModule(ServerConfig serverConfig) {
            super(serverConfig);
        }

        @Override
        @SuppressWarnings("NullableProblems")
        protected void configureBindings(BindingsSpec bindingsSpec) throws Exception {
            AppLauncher.this.configureBindings(bindingsSpec);
        }
    }

    private ServerConfig buildServerConfig(LaunchConfig invocation, List<RatpackAppPlugin> plugins) throws Exception {
        ServerConfigBuilder builder = ServerConfig.builder();

        // Without a PORT env var the subclass port is set; with one, no port is set at this point.
        String port = invocation.env.get("PORT");
        if (port == null) {
            builder.port(port());
        }
        // The yaml file name is given relative to the base dir, so it is added only when a base
        // dir is known.
        if (invocation.baseDir != null) {
            builder.baseDir(invocation.baseDir);
            builder.yaml(defaultConfigFileName());
        }
        if (invocation.version != null) {
            builder.object("appId.version", invocation.version);
        }

        // Sources added later take precedence; for example "shop.server.port" as a system property
        // overrides a port from the yaml file, and env vars, plugins, configureServer, args and
        // the override file each override what came before them.
        builder.props(prefixedSystemProperties(invocation.sysProps, propertyPrefix()));

        builder.add(
            new EnvironmentConfigSource(
                new ServerEnvironment(invocation.env, new Properties()),
                envVarPrefix()
            )
        );

        plugins.forEach(p -> p.configure(builder));

        configureServer(builder);

        builder.args(invocation.args.toArray(new String[0]));

        // The override file applies only when the variable is non-empty and the file exists; a
        // missing file is skipped without a message.
        String configOverride = invocation.env.get(configOverrideEnvVar());
        if (!Strings.isNullOrEmpty(configOverride)) {
            Path file = FileSystems.getDefault().getPath(configOverride).toAbsolutePath();
            if (Files.exists(file)) {
                // The file is read as ISO_8859_1 only for the log, which decodes any byte without
                // failing.
                logger().warn("Applying config override from file {}, with content:\n {}", file, Paths2.readText(file, StandardCharsets.ISO_8859_1));
                // The byte-source form reads only keys with the property prefix, while props(file)
                // reads every key as given.
                if (usesByteSourceConfig()) {
                    builder.add(new ByteSourcePropertiesConfigSource(Optional.of(propertyPrefix()), Paths2.asByteSource(file)));
                } else {
                    builder.props(file);
                }
            }
        }

        // Add SslContextDeserializer module
        builder.add((objectMapper, fileSystemBinding) -> {
            // Registers the SslContext deserializer and the factory modules on the shared mapper,
            // so SslContext fields can be bound from config; the empty node adds no values.
            objectMapper.registerModule(new SimpleModule().addDeserializer(SslContext.class, new SslContextDeserializer()));
            ObjectMapperFactory.modules().forEach(objectMapper::registerModule);
            return objectMapper.createObjectNode();
        });
        // Ratpack's own JVM shutdown hook is off; start registers ServerStopper in initialize
        // instead.
        builder.registerShutdownHook(false);

        ServerConfig serverConfig = builder.build();
        // Runs after build so every required config object's type can be walked with the
        // configured mapper.
        registerConfigTypes(serverConfig, builder.getObjectMapper());
        return serverConfig;
    }


    // For each feature class and its entitlement name, decorates the feature binding with a spec
    // consumer that resets the spec when the entitlement is absent; ConfigurableFeature types use
    // their own decorate variant.
    private static Module featureModule(Map<Class<? extends Feature>, String> enabledFeatures, Entitlements entitlements) {
        return new AbstractModule() {
            @Override
            protected void configure() {
                enabledFeatures.forEach((feature, entitlement) -> {
                    Consumer<FeatureSpec> specConsumer = spec -> {
                        if (!entitlements.hasEntitlement(entitlement)) {
                            spec.reset();
                        }
                    };
                    if (ConfigurableFeature.class.isAssignableFrom(feature)) {
                        ConfigurableFeature.decorate(Types.cast(feature), binder(), specConsumer);
                    } else {
                        Feature.decorate(feature, binder(), specConsumer);
                    }
                });
            }
        };
    }

    private static void registerConfigTypes(ServerConfig serverConfig, ObjectMapper objectMapper) {
        // The path deque builds a breadcrumb such as "server (type) -> ssl -> type param 0" for
        // error messages.
        Set<JavaType> seen = new HashSet<>();
        Deque<String> path = new ArrayDeque<>();
        serverConfig.getRequiredConfig().forEach(configObject -> {
            path.addLast(configObject.getPath() + " (" + configObject.getTypeToken() + ")");
            validateConfigType(objectMapper, seen, path, objectMapper.constructType(configObject.getTypeToken().getType()));
            path.removeLast();
        });
    }

    private static void validateConfigType(ObjectMapper objectMapper, Set<JavaType> seen, Deque<String> path, JavaType javaType) {
        // The seen set, shared across all config objects, visits each JavaType only once, which
        // ends cycles; a type seen under one path is not checked again under another.
        if (seen.add(javaType)) {
            Class<?> rawClass = javaType.getRawClass();
            // Enums are accepted without checking their class or walking further.
            if (rawClass.isEnum()) {
                return;
            }
            // Checks that the raw class keeps its class name and properties, with a lazily built
            // message naming the path to it; then the walk descends into type parameters and into
            // the primary type of each serialization property.
            ObfuscationControl.requireClassNameAndProperties(rawClass, () -> "is part of config type: " + String.join(" -> ", path));
            JavaType[] typeParameters = javaType.findTypeParameters(javaType.getRawClass());
            int i = 0;
            for (JavaType typeParameter : typeParameters) {
                path.addLast("type param " + i++);
                validateConfigType(objectMapper, seen, path, typeParameter);
                path.removeLast();
            }
            BeanDescription description = objectMapper.getSerializationConfig().introspect(javaType);
            description.findProperties().forEach(property -> {
                path.addLast(property.getName());
                validateConfigType(objectMapper, seen, path, property.getPrimaryType());
                path.removeLast();
            });
        }
    }

    private static Map<String, String> prefixedSystemProperties(Map<String, String> sysProps, String prefix) {
        // Example: with prefix "shop.", the entry "shop.server.port"="8080" becomes
        // "server.port"="8080"; keys without the prefix are dropped.
        return CollectionUtils.buildMap(m -> sysProps.forEach((k, v) -> {
                if (k.startsWith(prefix)) {
                    m.put(k.substring(prefix.length()), v);
                }
            }
        ));
    }


    private Map<String, String> filterSystemProperties(List<RatpackAppPlugin> plugins, Map<String, String> props, Optional<Entitlements> maybeLicenseFileEntitlements) {
        // Starts from the subclass list and adds each plugin feature's system property name unless
        // entitlements exist and grant that feature's entitlement, so a granted feature's property
        // passes through.
        ArrayList<String> systemPropertyBlockList = new ArrayList<>(blockedSystemProperties());
        plugins.forEach(plugin -> {
            systemPropertyBlockList.addAll(
                plugin.getServiceNames().entrySet().stream()
                    // Only block features that are not set via license file
                    .filter(entry -> maybeLicenseFileEntitlements.isEmpty() || !maybeLicenseFileEntitlements.get().hasEntitlement(entry.getValue()))
                    .map(entry -> Feature.sysPropName(appName(), entry.getKey()))
                    .collect(Collectors.toList()));
        });
        return Maps.filterKeys(props, k -> !systemPropertyBlockList.contains(k));
    }

    protected Optional<Path> findBaseDir() {
        return findBaseDirByMarker(configFileName());
    }

    @SuppressWarnings({"unchecked", "UnstableApiUsage"})
    public static Optional<Path> findBaseDirByMarker(String baseDirMarkerName) {
        // Searches the context class loader for the marker resource and takes the base dir from
        // where it is found.
        return BaseDirFinder.find(Thread.currentThread().getContextClassLoader(), baseDirMarkerName).map(BaseDirFinder.Result::getBaseDir);
    }

    private static String readAppVersion(Path baseDir) {
        return VersionReader.read(baseDir);
    }

    // True selects the prefix-filtered byte source for the override file in buildServerConfig.
    protected boolean usesByteSourceConfig() {
        return true;
    }

    protected abstract String appName();

    protected abstract int port();

    protected Set<String> blockedEnvironmentKeys(Map<String, String> env) {
        return Collections.emptySet();
    }

    protected void configureServer(ServerConfigBuilder serverConfig) {
    }

    protected Module appModule() {
        return Modules.EMPTY_MODULE;
    }

    protected Module overrideModule() {
        return Modules.EMPTY_MODULE;
    }

    protected void configureBindings(BindingsSpec bindings) {
    }

    protected void configureChain(Chain chain) throws Exception {
    }

    private void setupHandlers(Chain chain) throws Exception {
        // The app ErrorHandler is registered as both the server and the client error handler.
        ErrorHandler appErrorHandler = chain.getRegistry().get(ErrorHandler.class);
        chain.register(r -> r
            .add(ServerErrorHandler.class, appErrorHandler)
            .add(ClientErrorHandler.class, appErrorHandler));
        // Subclass handlers come before the defaults, so they match first; notFound answers
        // anything left unmatched.
        configureChain(chain);
        DefaultHandlers.installHandlers(chain);
        chain.notFound();
    }

}
