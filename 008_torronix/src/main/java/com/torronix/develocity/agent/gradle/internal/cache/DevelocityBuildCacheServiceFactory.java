/*
 * Builds Gradle's remote build cache service for the Develocity cache type. buildService resolves
 * a FinalizedBuildCacheConfig from the user's configuration and the shared Develocity state
 * (connection spec, access keys and check-in state). It stores that config back on the
 * configuration object, then turns it into a BuildCacheClient wrapped in a
 * RemoteBuildCacheService. Server choice is deferred to a BuildCacheResolver, while credentials,
 * trust and network settings are settled when the config is finalized. Edge discovery may start a
 * check-in with the Develocity server as a side effect of finalizing.
 */
package com.torronix.develocity.agent.gradle.internal.cache;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.develocity.agent.gradle.internal.BuildAgentCheckInStateAccess;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.services.ToolVersionProvider;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;
import com.torronix.enterprise.agent.buildcache.client.BuildCacheClient;
import com.torronix.enterprise.agent.buildcache.client.BuildCacheClientBuilder;
import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.agent.common.connection.ClientOption;
import com.torronix.scan.agent.common.connection.ConnectionSpec;
import com.torronix.scan.agent.common.connection.ServerAddress;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.gradle.api.invocation.Gradle;
import org.gradle.caching.BuildCacheService;
import org.gradle.caching.BuildCacheServiceFactory;
import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.scan.time.BuildScanClock;

public class DevelocityBuildCacheServiceFactory implements BuildCacheServiceFactory<DevelocityBuildCache> {

    private final Gradle gradle;
    private final BuildOperationListener operationListener;
    private final BuildScanClock clock;

    @Inject
    public DevelocityBuildCacheServiceFactory(Gradle gradle,
                                              BuildOperationListenerManager buildOperationListenerManager,
                                              BuildScanClock clock) {
        this.gradle = gradle;
        // The broadcaster is taken once here and shared by every service this factory creates.
        this.operationListener = buildOperationListenerManager.getBroadcaster();
        this.clock = clock;
    }

    public BuildCacheService buildService(DevelocityBuildCache configuration, Describer describer) {
        // Only the implementation obtained through the Develocity configuration carries the
        // finalizedConfig field used below, so any other DevelocityBuildCache is rejected.
        if (!(configuration instanceof DevelocityBuildCacheConfiguration)) {
            throw new IllegalStateException(
                "Use DevelocityConfiguration.getBuildCache() to register remote build cache type" +
                    " instead of directly using class " + DevelocityBuildCache.class.getName()
            );
        }
        DevelocityBuildCacheConfiguration buildCacheConfiguration = (DevelocityBuildCacheConfiguration) configuration;
        // The result is cached on the configuration object, so a later call for the same
        // configuration takes the non-null branch of resolveFinalizedConfiguration.
        buildCacheConfiguration.finalizedConfig = resolveFinalizedConfiguration(configuration, buildCacheConfiguration.finalizedConfig);
        return createServiceFromConfiguration(buildCacheConfiguration.finalizedConfig, describer);
    }

    public FinalizedBuildCacheConfig resolveFinalizedConfiguration(
        DevelocityBuildCache configuration,
        FinalizedBuildCacheConfig finalizedConfiguration
    ) {
        // On the first call, the state registered for this Gradle instance is looked up. On later
        // calls with older Gradle versions the cached config is reused unchanged, so check-in and
        // credential lookup are not repeated.
        if (finalizedConfiguration == null) {
            return createConfiguration(configuration);
        } else {
            ToolVersionProvider versionLookup = ToolVersionProvider.of(gradle);
            if (versionLookup.toolVersion.isAtLeast(GradleVersions.LAZY_BUILD_CACHE_CONFIGURATION)) {
                // Newer Gradle versions rebuild the configuration from the retained state access
                return createConfigurationFromState(configuration, finalizedConfiguration.stateAccess);
            } else {
                return finalizedConfiguration;
            }
        }
    }

    private FinalizedBuildCacheConfig createConfiguration(DevelocityBuildCache configuration) {
        // The state is found under the fixed key "develocityStateAccess"; the finalized config
        // keeps it, so later rebuilds skip this lookup.
        StateAccess stateAccess = StateAccessRegistry.forGradle(gradle).find("develocityStateAccess");
        return createConfigurationFromState(configuration, stateAccess);
    }

    /**
     * Creates the configuration from state.
     *
     * @param configuration the Gradle build cache configuration
     * @param stateAccess the state access
     * @return the finalized build cache configuration
     */
    private static FinalizedBuildCacheConfig createConfigurationFromState(
        DevelocityBuildCache configuration,
        StateAccess stateAccess
    ) {
        StateAccess.BuildCacheState buildCache = stateAccess.getBuildCache();
        ConnectionSpec connectionSpec = buildCache.getConnectionSpec();
        // A server string set by the user is parsed into an address; a null string leaves this
        // empty, and that drives both the edge discovery decision and the credential lookup below.
        Optional<ServerAddress> buildCacheSpecificServerAddress =
            Optional.ofNullable(configuration.getServer())
                .map((Function<String, ServerAddress> & Serializable) ServerAddress::parse);

        // With edge discovery on, the check-in is started only when no build cache address is
        // configured, because the resolver ignores the check-in otherwise; an explicit address
        // gets a warning instead.
        if (connectionSpec.edgeDiscoveryEnabled) {
            if (!buildCacheSpecificServerAddress.isPresent()) {
                stateAccess.initiateCheckInToDevelocityServer();
            } else {
                stateAccess.getFeedbackReporter()
                    .warn("A build cache server address was configured overriding the result of Edge discovery.");
            }
        }
        // The resolver receives the parsed build cache address or null, and null is the value it
        // tests to choose between the check-in result and the configured addresses.
        BuildCacheResolver resolver = new BuildCacheResolver(
            BuildAgentCheckInStateAccess.create(buildCache),
            connectionSpec.serverAddress,
            buildCacheSpecificServerAddress.orElse(null),
            configuration.getPath()
        );

        return new FinalizedBuildCacheConfig(
            connectionSpec.serverAddress,
            resolver,
            configuration.getAllowInsecureProtocol(),
            resolveAllowUntrustedServer(configuration, connectionSpec),
            configuration.getUseExpectContinue(),
            connectionSpec.httpSettings.networkSettings,
            connectionSpec.httpSettings.requestSettings,
            resolveCredentials(configuration, stateAccess, connectionSpec, buildCacheSpecificServerAddress),
            Optional.ofNullable(connectionSpec.clientOption),
            stateAccess
        );
    }

    /**
     * Credentials are a Result whose left side is an access key and whose right side is a username
     * and password. An explicit username and password always win. Otherwise an access key is
     * looked up, and when none is found the Optional is empty, so the client is built without
     * credentials.
     */
    private static Optional<Result<String, DevelocityBuildCache.UsernameAndPassword>> resolveCredentials(
        DevelocityBuildCache configuration,
        StateAccess stateAccess,
        ConnectionSpec connectionSpec,
        Optional<ServerAddress> buildCacheSpecificServerAddress
    ) {
        DevelocityBuildCache.UsernameAndPassword usernameAndPassword = configuration.getUsernameAndPassword();
        if (usernameAndPassword == null) {
            String accessKey = resolveAccessKey(stateAccess, connectionSpec, buildCacheSpecificServerAddress);
            if (accessKey == null) {
                return Optional.empty();
            }
            return Optional.of(Result.left(accessKey));
        }
        return Optional.of(Result.right(usernameAndPassword));
    }

    private static boolean resolveAllowUntrustedServer(DevelocityBuildCache configuration, ConnectionSpec connectionSpec) {
        // An explicit setting wins; otherwise the inverse of requireTrustedServer is used. For
        // example, a null setting with requireTrustedServer true gives false.
        return Optional.ofNullable(configuration.getAllowUntrustedServer())
            .orElseGet((Supplier<Boolean> & Serializable) () -> !connectionSpec.httpSettings.requireTrustedServer);
    }

    private static String resolveAccessKey(
        StateAccess stateAccess,
        ConnectionSpec connectionSpec,
        Optional<ServerAddress> buildCacheSpecificServerAddress
    ) {
        String accessKey = connectionSpec.accessKey;
        // Without a key in the connection spec, the key is looked up among the build cache access
        // keys by the host of the chosen server; no match yields null.
        if (accessKey == null) {
            return selectBuildCacheServerAddress(connectionSpec.serverAddress, buildCacheSpecificServerAddress)
                .flatMap((Function<ServerAddress, Optional<String>> & Serializable) serverAddress -> stateAccess.getBuildCache().getAccessKeys().forHost(serverAddress.getHost()))
                .orElse(null);
        }
        return accessKey;
    }

    private static Optional<ServerAddress> selectBuildCacheServerAddress(
        ServerAddress develocityServerAddress,
        Optional<ServerAddress> buildCacheSpecificServerAddress) {
        // For key lookup the Develocity server address takes priority, unlike the resolver, where
        // the build cache address wins. The build cache address is used only when the Develocity
        // address is empty, and it may itself be absent.
        if (develocityServerAddress.isEmpty()) {
            return buildCacheSpecificServerAddress;
        }
        return Optional.of(develocityServerAddress);
    }

    @Override
    public BuildCacheService createBuildCacheService(DevelocityBuildCache configuration, Describer describer) {
        return buildService(configuration, describer);
    }

    public BuildCacheService createServiceFromConfiguration(
        FinalizedBuildCacheConfig configuration,
        BuildCacheServiceFactory.Describer describer
    ) {
        // The describer reports the configured build cache address from the resolver, not any edge
        // node chosen by check-in. With no credentials, both credential flags read false.
        describer
            .type("Develocity")
            .config("Develocity server", configuration.develocityServerAddress.toDisplayString())
            .config("Build cache server", configuration.resolver.getServerAddress().toDisplayString())
            .config("Cache path", configuration.resolver.getCachePath())
            .config("Use access key", Boolean.toString(
                configuration.credentials.map((Function<Result<String, DevelocityBuildCache.UsernameAndPassword>, Boolean> & Serializable) Result::isLeft).orElse(false)
            ))
            .config("Use username/password", Boolean.toString(
                configuration.credentials.map((Function<Result<String, DevelocityBuildCache.UsernameAndPassword>, Boolean> & Serializable) Result::isRight).orElse(false)
            ))
            .config("Allow untrusted server", Boolean.toString(configuration.allowUntrustedServer))
            .config("Allow insecure protocol", Boolean.toString(configuration.allowInsecureProtocol))
            .config("Use ExpectContinue", Boolean.toString(configuration.useExpectContinue));

        BuildCacheClientBuilder builder = BuildCacheClient.builder();

        builder.allowInsecureProtocol(configuration.allowInsecureProtocol);
        builder.allowUntrustedServer(configuration.allowUntrustedServer);
        builder.useExpectContinue(configuration.useExpectContinue);
        builder.networkSettings(configuration.networkSettings);
        configuration.clientOption.ifPresent((Consumer<ClientOption> & Serializable) builder::clientOption);
        builder.requestSettings(configuration.requestSettings);

        // The left value, an access key, goes to accessKey; the right value, a username and
        // password pair, goes to usernameAndPassword.
        configuration.credentials.ifPresent((Consumer<Result<String, DevelocityBuildCache.UsernameAndPassword>> & Serializable) result ->
            result.consume(
                (Consumer<String> & Serializable) builder::accessKey,
                (Consumer<DevelocityBuildCache.UsernameAndPassword> & Serializable) usernameAndPassword -> builder.usernameAndPassword(usernameAndPassword.getUsername(), usernameAndPassword.getPassword())
            )
        );
        // The resolver is passed as a supplier rather than as a resolved CacheFactory, so this
        // factory never resolves the endpoint itself.
        BuildCacheClient client = builder.build(configuration.resolver);

        return new RemoteBuildCacheService(client, operationListener, clock);
    }
}
