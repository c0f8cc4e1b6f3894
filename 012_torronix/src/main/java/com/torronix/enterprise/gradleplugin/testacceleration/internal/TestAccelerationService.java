/*
 * Builds one TestAccelerationContext per service instance, creates it lazily on the first get call
 * and closes its client in close. Each get first checks that the distribution and selection
 * servers match those of any earlier call. It then overwrites the stored options and proxies,
 * which client construction and proxy lookup read from the fields. The client comes from an
 * offline builder when Gradle runs offline, and otherwise from a builder with a lazily created
 * file hasher. Either way it gets the proxy lookup, the worker limit, the formatter and the custom
 * values service.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentFeatures;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing.DefaultFileHasherFactory;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing.FallbackFileHasherFactory;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing.SnapshottingFileHasher;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting.ReportFormatting;
import com.torronix.enterprise.java.proxy.ProxyConfiguration;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClient;
import com.torronix.enterprise.testacceleration.client.TestAccelerationClientBuilder;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestMessage;
import com.torronix.scan.client.http.request.ProxySettings;
import com.torronix.scan.client.http.request.ProxyType;
import com.torronix.scan.plugin.internal.events.custom.FailureTags;
import com.torronix.scan.plugin.internal.service.ScanPluginServices;
import com.torronix.scan.plugin.internal.time.clock.Clock;

import java.io.Closeable;
import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.gradle.StartParameter;
import org.gradle.api.InvalidUserDataException;
import org.gradle.api.Transformer;
import org.gradle.api.provider.Provider;
import org.gradle.internal.logging.progress.ProgressLoggerFactory;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.internal.snapshot.SnapshottingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to the {@link TestAccelerationContext}.
 * The context is created once and reused by later calls.
 */
public abstract class TestAccelerationService implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(TestAccelerationService.class);

    /**
     * Null until the first get. After that it is never reassigned, and close does not clear it.
     */
    private TestAccelerationContext context;

    /**
     * Holds the options from the latest get call; client() reads them when the client is built.
     */
    private DistributionServerOptions distributionServerOptions;

    private SelectionServerOptions selectionServerOptions;

    private UserOptions userOptions;

    /**
     * Read by getProxyConfig on every lookup, so a later get call changes the proxies an already
     * built client sees.
     */
    private List<ProxySettings> proxies;

    /**
     * Called only when building an online client; the offline path does not need it.
     */
    protected abstract ClientInfo doGetClientInfo();

    /**
     * Synchronized so concurrent callers cannot each create a context, and they see consistent
     * option fields.
     */
    public synchronized TestAccelerationContext get(
        DistributionServerOptions distributionServerOptions,
        SelectionServerOptions selectionServerOptions,
        UserOptions userOptions,
        ServiceRegistry serviceRegistry,
        List<ProxySettings> proxies,
        Provider<StateAccess.State> stateAccess
    ) {
        // A server differing from an earlier call's is rejected. Objects.equals treats two null
        // servers as equal, and other option fields may differ without error.
        if (this.distributionServerOptions != null &&
            !Objects.equals(this.distributionServerOptions.server(), distributionServerOptions.server())) {
            throw new IllegalStateException("Client was already created for a different server");
        }

        if (this.selectionServerOptions != null &&
            !Objects.equals(this.selectionServerOptions.server(), selectionServerOptions.server())) {
            throw new IllegalStateException("Client was already created for a different server");
        }

        // These assignments run even when a context exists. That context is not rebuilt, so only
        // proxies, which are read lazily, take effect for it.
        this.distributionServerOptions = distributionServerOptions;
        this.selectionServerOptions = selectionServerOptions;
        this.userOptions = userOptions;
        this.proxies = proxies;
        if (context == null) {
            context = TestAccelerationContext.create(
                createClient(serviceRegistry, stateAccess),
                new ProgressLoggerAdapter(serviceRegistry.get(ProgressLoggerFactory.class))
            );
        }

        return context;
    }

    @Override
    public void close() {
        if (context != null) {
            // Only a context that was created has a client to close.
            context.client().close();
        }
    }

    private TestAccelerationClient createClient(
        ServiceRegistry serviceRegistry,
        Provider<StateAccess.State> stateAccess
    ) {
        // If the state provider has no value, the builder receives the id "unavailable".
        String buildInvocationId = stateAccess.map((Transformer<String, StateAccess.State> & Serializable) StateAccess.State::buildInvocationId).getOrElse("unavailable");
        return client(serviceRegistry, buildInvocationId)
            .proxyConfigurationProvider((Function<URI, ProxyConfiguration> & Serializable) this::getProxyConfig)
            .maxWorkerCount(getMaxWorkerCount(serviceRegistry))
            .messageFormatter((TestMessage.Formatter & Serializable) ReportFormatting::format)
            .userDataExceptionFactory((Function<String, RuntimeException> & Serializable) InvalidUserDataException::new)
            .customValuesService((Supplier<CustomValuesService> & Serializable) () -> createCustomValuesService(stateAccess))
            .build();
    }

    private static CustomValuesService createCustomValuesService(Provider<StateAccess.State> stateAccess) {
        // Presence is checked once, when the service is created. Each addValue or addTag call then
        // fetches the state again and emits a timestamped build event.
        if (stateAccess.isPresent()) {
            return new CustomValuesService() {
                @Override
                public void addValue(String key, String value) {
                    ScanPluginServices service = stateAccess.get().services();
                    Clock clock = service.clock;
                    service.buildEvents.emitter().emit(clock.currentTime(), FailureTags.customValue(key, value));
                }

                @Override
                public void addTag(String value) {
                    ScanPluginServices service = stateAccess.get().services();
                    Clock clock = service.clock;
                    service.buildEvents.emitter().emit(clock.currentTime(), FailureTags.tag(value));
                }
            };
        } else {
            LOG.debug("Cannot instantiate test acceleration custom values service due to missing state access");
            // Without state access, values and tags go to CustomValuesService.NOOP.
            return CustomValuesService.NOOP;
        }
    }

    private ProxyConfiguration getProxyConfig(URI uri) {
        if (this.proxies.isEmpty()) {
            // No configured proxies means no proxy for any URI.
            return null;
        }
        // Picks the first proxy matching the URI's scheme and host that is not SOCKS. A matching
        // SOCKS proxy is logged and skipped, so a later matching HTTP proxy can still win. Because
        // the stream is lazy, proxies after the chosen one are never checked. When nothing
        // qualifies, the result is null.
        return this.proxies.stream()
            .filter((Predicate<ProxySettings> & Serializable) p -> p.matches(uri.getScheme(), uri.getHost()))
            .filter((Predicate<ProxySettings> & Serializable) proxy -> {
                if (ProxyType.SOCKS.value().equals(proxy.type)) {
                    LOG.warn("SOCKS proxies are not supported by Predictive Test Selection/Test Distribution");
                    return false;
                }
                return true;
            })
            .findFirst()
            .map((Function<ProxySettings, ProxyConfiguration> & Serializable) proxy -> new ProxyConfiguration(proxy.host, proxy.port, proxy.type, proxy.username, proxy.password))
            .orElse(null);
    }

    private TestAccelerationClientBuilder client(ServiceRegistry serviceRegistry, String buildInvocationId) {
        // Offline builds get the offline builder, but createClient still applies its remaining
        // settings to it.
        if (serviceRegistry.get(StartParameter.class).isOffline()) {
            return TestAccelerationClient.offline();
        } else {
            // The file hasher is supplied lazily and created only when the client asks for it.
            return TestAccelerationClient.builder(doGetClientInfo(), distributionServerOptions, selectionServerOptions, userOptions, (Supplier<FileHasher> & Serializable) () -> createFileHasher(serviceRegistry), buildInvocationId);
        }
    }

    private static int getMaxWorkerCount(ServiceRegistry serviceRegistry) {
        // This is Gradle's configured maximum number of workers for the build.
        return serviceRegistry.get(StartParameter.class).getMaxWorkerCount();
    }

    private static FileHasher createFileHasher(ServiceRegistry serviceRegistry) {
        // Preference order: the snapshotting service first, then the default hasher, and the
        // fallback hasher only when neither feature is supported.
        if (BuildAgentFeatures.supportsSnapshottingService()) {
            return new SnapshottingFileHasher(serviceRegistry.get(SnapshottingService.class));
        } else if (BuildAgentFeatures.supportsDefaultFileHasher()) {
            return DefaultFileHasherFactory.create(serviceRegistry);
        } else {
            return FallbackFileHasherFactory.create(serviceRegistry);
        }
    }
}
