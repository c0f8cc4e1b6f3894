/*
 * Creates remote build cache services when Gradle injects and calls it with a cache configuration.
 * Only ConfiguredBuildCache configurations are accepted. On first use, connection settings are
 * resolved from the shared StateAccess extension: the server address, cache address, trust flag,
 * path, credentials and project id. They are cached on that configuration object so later calls
 * reuse them. Each call then records the settings with the Describer and builds a fresh
 * HttpCacheClient, wrapped in a service that shares this factory's listener broadcaster and clock.
 */
package com.torronix.enterprise.gradleplugin.internal.buildcache;

import com.torronix.enterprise.agent.cache.http.HttpCacheClient;
import com.torronix.enterprise.agent.cache.http.HttpCacheClientBuilder;
import com.torronix.enterprise.common.result.Result;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;
import com.torronix.scan.agent.http.ServerClient;
import com.torronix.scan.agent.http.ServerConfig;
import com.torronix.scan.plugin.internal.StateAccess;
import com.torronix.scan.plugin.internal.StateAccessRegistry;
import com.torronix.scan.plugin.internal.config.server.ServerConnection;
import com.torronix.scan.plugin.internal.project.ProjectId;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.inject.Inject;

import org.gradle.api.invocation.Gradle;
import org.gradle.caching.BuildCacheService;
import org.gradle.caching.BuildCacheServiceFactory;
import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.scan.time.BuildScanClock;

// Instantiated by Gradle through injection
public class GradleEnterpriseBuildCacheServiceFactory implements BuildCacheServiceFactory<GradleEnterpriseBuildCache> {

    private final Gradle gradle;
    /**
     * The broadcaster is fetched once here and handed to every service this factory creates.
     */
    private final BuildOperationListener buildOperationListener;
    private final BuildScanClock clock;

    @Inject
    public GradleEnterpriseBuildCacheServiceFactory(Gradle gradle, BuildOperationListenerManager listenerManager, BuildScanClock clock) {
        this.gradle = gradle;
        this.buildOperationListener = listenerManager.getBroadcaster();
        this.clock = clock;
    }

    /**
     * createBuildCacheService delegates here, so both entry points take the same path.
     */
    public BuildCacheService createService(GradleEnterpriseBuildCache configuration, BuildCacheServiceFactory.Describer describer) {
        return getOrCreateService(configuration, describer);
    }

    private GradleEnterpriseBuildCacheService getOrCreateService(GradleEnterpriseBuildCache configuration, BuildCacheServiceFactory.Describer describer) {
        // A plain GradleEnterpriseBuildCache instance has no slot for cached settings, so it is
        // rejected with a pointer to the supported registration method.
        if (!(configuration instanceof ConfiguredBuildCache)) {
            throw new IllegalStateException("Use GradleEnterpriseExtension.getRemoteBuildCache() to register remote build cache type instead of directly using class " + GradleEnterpriseBuildCache.class.getName());
        }

        ConfiguredBuildCache buildCache = ((ConfiguredBuildCache) configuration);
        // Lazy, per-configuration caching: the first call resolves settings and later calls on the
        // same object skip StateAccess entirely.
        if (buildCache.connectionSettings == null) {
            buildCache.connectionSettings = createConnectionSettings(buildCache);
        }

        return createBuildCacheClient(describer, buildCache.connectionSettings, buildOperationListener, clock);
    }

    private BuildCacheConnectionSettings createConnectionSettings(ConfiguredBuildCache configuration) {
        StateAccess stateAccess = StateAccessRegistry.extensionsOf(gradle).getByType(StateAccess.class);
        ServerConfig gradleEnterpriseConnectionSpec = stateAccess.getBuildCache().connectionSpecs().forPurpose(ServerConnection.Purpose.BUILD_CACHE);

        ServerClient gradleEnterpriseAddress = gradleEnterpriseConnectionSpec.address;
        // The server address is required even when a separate cache server is configured, because
        // it supplies the defaults and the access-key lookup host.
        if (gradleEnterpriseAddress.isEmpty()) {
            throw new IllegalStateException("Cannot use Gradle Enterprise build cache client without specifying Gradle Enterprise server address.");
        }

        String configuredServer = configuration.getServer();
        // With no configured server, the cache uses the main server address; a configured value is
        // parsed and used instead.
        ServerClient buildCacheAddress = (configuredServer == null) ? gradleEnterpriseAddress : ServerClient.parse(configuredServer);

        Boolean allowUntrustedServer = configuration.getAllowUntrustedServer();
        // Null means inherit from the connection spec: if trustedServerRequired is true, untrusted
        // becomes false. An explicit true or false overrides the spec.
        boolean untrusted = (allowUntrustedServer == null) ? !gradleEnterpriseConnectionSpec.settings.trustedServerRequired : allowUntrustedServer;

        String path = configuration.getPath();
        // Default path; a configured path is used as is.
        if (path == null) {
            path = "cache";
        }

        // Explicit username/password takes precedence over any access key. If no key is found
        // either, this stays null and becomes Optional.empty below.
        Result<String, GradleEnterpriseBuildCache.UsernameAndPassword> accessKeyOrUserPass = null;
        GradleEnterpriseBuildCache.UsernameAndPassword usernameAndPassword = configuration.getUsernameAndPassword();
        if (usernameAndPassword == null) {
            // use access key from the connection spec or the build cache access keys
            String key = resolveAccessKey(stateAccess, gradleEnterpriseConnectionSpec);
            if (key != null) {
                accessKeyOrUserPass = Result.left(key);
            }
        } else {
            // use credentials from build cache config
            accessKeyOrUserPass = Result.right(usernameAndPassword);
        }

        return new BuildCacheConnectionSettings(
            gradleEnterpriseAddress,
            buildCacheAddress,
            path,
            configuration.getAllowInsecureProtocol(),
            untrusted,
            configuration.getUseExpectContinue(),
            gradleEnterpriseConnectionSpec.settings.proxies,
            gradleEnterpriseConnectionSpec.settings.headers,
            Optional.ofNullable(accessKeyOrUserPass),
            Optional.ofNullable(stateAccess.getServer().getProjectId())
        );
    }

    /**
     * Resolve access key from the connection spec, falling back to the build cache access keys for the server host.
     */
    private static String resolveAccessKey(StateAccess stateAccess, ServerConfig gradleEnterpriseConnectionSpec) {
        String geServerAccessKey = gradleEnterpriseConnectionSpec.accessKey;
        if (geServerAccessKey == null) {
            // Only the host of the main server address is used as the lookup key, not the separate
            // build cache address.
            return (String) stateAccess.getBuildCache().accessKeys().find(gradleEnterpriseConnectionSpec.address.getHost()).orElse(null);
        } else {
            return geServerAccessKey;
        }
    }

    private static GradleEnterpriseBuildCacheService createBuildCacheClient(BuildCacheServiceFactory.Describer describer, BuildCacheConnectionSettings conf, BuildOperationListener buildOperationListener, BuildScanClock clock) {
        // Only booleans about credentials reach the describer, never the key or password. An
        // access key gives "Use access key" true and "Use username/password" false; with no
        // credentials both read false.
        describer
            .type("Gradle Enterprise")
            .config("Gradle Enterprise server", conf.gradleEnterpriseAddress.toDisplayString())
            .config("Build cache server", conf.buildCacheAddress.toDisplayString())
            .config("Cache path", conf.path)
            .config("Use access key", Boolean.toString(conf.accessKeyOrUserPass.map((Function<Result<String, GradleEnterpriseBuildCache.UsernameAndPassword>, Boolean> & Serializable) Result::isLeft).orElse(false)))
            .config("Use username/password", Boolean.toString(conf.accessKeyOrUserPass.map((Function<Result<String, GradleEnterpriseBuildCache.UsernameAndPassword>, Boolean> & Serializable) Result::isRight).orElse(false)))
            .config("Allow untrusted server", Boolean.toString(conf.allowUntrustedServer))
            .config("Allow insecure protocol", Boolean.toString(conf.allowInsecureProtocol))
            .config("Use ExpectContinue", Boolean.toString(conf.useExpectContinue));

        HttpCacheClientBuilder builder = HttpCacheClient.builder();
        builder.setAllowInsecureProtocol(conf.allowInsecureProtocol);
        builder.setAllowUntrustedServer(conf.allowUntrustedServer);
        builder.setUseExpectContinue(conf.useExpectContinue);
        builder.setProxies(conf.proxies);
        builder.setUserSpecifiedHeaders(conf.headers);
        // Skipped when no project id was resolved.
        conf.projectId.ifPresent((Consumer<ProjectId> & Serializable) projectId -> {
            builder.setProjectId(projectId.value);
        });
        conf.accessKeyOrUserPass.ifPresent((Consumer<Result<String, GradleEnterpriseBuildCache.UsernameAndPassword>> & Serializable) accessKeyOrUserPass -> {
            // Dispatches on the Result: a left value goes to setToken, a right value to
            // setCredentials, never both.
            accessKeyOrUserPass.consume(
                (Consumer<String> & Serializable) builder::setToken,
                (Consumer<GradleEnterpriseBuildCache.UsernameAndPassword> & Serializable) usernamePassword -> {
                    builder.setCredentials(usernamePassword.getUsername(), usernamePassword.getPassword());
                }
            );
        });
        // The request base is the cache address with the cache path resolved onto it, with no
        // extra path segments.
        HttpCacheClient httpCacheClient = builder.build(conf.buildCacheAddress.resolve(conf.path, new String[0]));
        // Each call builds a new client and service; only the connection settings are reused
        // between calls.
        return new GradleEnterpriseBuildCacheService(httpCacheClient, buildOperationListener, clock);
    }

    /**
     * Gradle's entry point, routed through createService.
     */
    @Override
    public BuildCacheService createBuildCacheService(GradleEnterpriseBuildCache configuration, BuildCacheServiceFactory.Describer describer) {
        return createService(configuration, describer);
    }

}
