package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.java.proxy.ProxyConfig;
import com.torronix.enterprise.java.text.Strings;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.Connector;
import com.torronix.enterprise.testacceleration.client.connector.DistributionConnection;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.RemoteConnector;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.execution.DefaultExecutionTracker;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionTracker;
import com.torronix.enterprise.testacceleration.client.executor.DisabledRemoteExecution;
import com.torronix.enterprise.testacceleration.client.executor.TestDispatcher;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.local.LocalTestDispatcher;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteExecution;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteFileClient;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveSelectionServerOptions;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageService;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClients;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.common.client.websocket.RetryPolicy;
import com.torronix.enterprise.testdistribution.common.client.websocket.impl.DefaultWebSocketClient;
import com.torronix.enterprise.testdistribution.launcher.DefaultLauncher;
import com.torronix.enterprise.testdistribution.launcher.Launcher;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ThrowableMessage;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.ObjectUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpHost;
import com.torronix.scan.plugin.internal.dep.org.apache.http.auth.AuthScope;
import com.torronix.scan.plugin.internal.dep.org.apache.http.auth.UsernamePasswordCredentials;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.CredentialsProvider;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.BasicCredentialsProvider;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.HttpClientBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.conn.DefaultProxyRoutePlanner;

import java.io.Serializable;
import java.net.URI;
import java.time.Clock;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Collects shared settings for a TestAccelerationClient. Subclasses decide between local-only
 * execution and a remote-capable setup.
 */
public abstract class ClientBuilder {
    ThrowableMessage.ThrowableFactory throwableFactory = DeserializedException.FACTORY;
    Function<String, RuntimeException> exceptionFactory;
    Supplier<CustomValuesService> customValuesSupplier;

    /**
     * Boxed so that an unset value stays null when handed to LocalTestDispatcher.
     */
    private Integer maxWorkerCount;

    {
        // These defaults apply to every subclass before any setter runs. Invalid user data is
        // reported as IllegalArgumentException unless a different factory is set.
        exceptionFactory = (Function<String, RuntimeException> & Serializable) IllegalArgumentException::new;
        customValuesSupplier = (Supplier<CustomValuesService> & Serializable) () -> CustomValuesService.DEFAULT;
    }

    public ClientBuilder setThrowableFactory(ThrowableMessage.ThrowableFactory throwableFactory) {
        this.throwableFactory = throwableFactory;
        return this;
    }

    public ClientBuilder setExceptionFactory(Function<String, RuntimeException> invalidUserDataExceptionFactory) {
        this.exceptionFactory = invalidUserDataExceptionFactory;
        return this;
    }

    public ClientBuilder setMaxWorkerCount(int maxWorkerCount) {
        this.maxWorkerCount = maxWorkerCount;
        return this;
    }

    public ClientBuilder setCustomValuesSupplier(Supplier<CustomValuesService> customValuesServiceFactory) {
        this.customValuesSupplier = customValuesServiceFactory;
        return this;
    }

    public abstract ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider);

    /**
     * Each build gets a new launcher and a UTC clock. The same clock instance is shared by the
     * executor side and the client.
     */
    public TestAccelerationClient build() {
        Launcher launcher = new DefaultLauncher();
        Clock clock = Clock.systemUTC();

        return new TestAccelerationClient(createExecutor(launcher, clock), clock, throwableFactory);
    }

    abstract TestAccelerationServices createExecutor(Launcher launcher, Clock clock);

    TestDispatcher createDispatcher(Launcher launcher, Clock clock) {
        return new LocalTestDispatcher(launcher, clock, throwableFactory, maxWorkerCount);
    }

    /**
     * Executes tests only on this machine. Proxy settings are ignored, and remote execution is
     * replaced by a stub that reports errors through exceptionFactory.
     */
    static class LocalClientBuilder extends ClientBuilder {
        @Override
        public ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider) {
            return this;
        }

        @Override
        TestAccelerationServices createExecutor(Launcher launcher, Clock clock) {
            return TestAccelerationServices.create(
                new TestExecutor(createDispatcher(launcher, clock),
                    DisabledRemoteExecution.localOnly(exceptionFactory), null),
                launcher);
        }
    }

    static class RemoteClientBuilder extends ClientBuilder {
        private final ClientInfo clientInfo;
        private final DistributionServerOptions distributionServerOptions;
        private final PredictiveSelectionServerOptions selectionServerOptions;
        private final UserOptions userOptions;
        private final Supplier<FileHasher> fileHasherFactory;
        private final String buildInvocationId;

        /**
         * Returning null means "no proxy". Both the HTTP client and the WebSocket client path are
         * handed this result.
         */
        private Function<URI, ProxyConfig> proxyConfigProvider = (Function<URI, ProxyConfig> & Serializable) uri -> null;

        RemoteClientBuilder(
            ClientInfo clientInfo,
            DistributionServerOptions distributionServerOptions,
            PredictiveSelectionServerOptions selectionServerOptions,
            UserOptions userOptions,
            Supplier<FileHasher> fileHasherFactory,
            String buildInvocationId) {
            this.buildInvocationId = buildInvocationId;
            // Validation runs in the constructor, so mismatched trust settings fail at
            // construction rather than at build().
            validateAllowUntrusted(distributionServerOptions, selectionServerOptions);
            this.clientInfo = clientInfo;
            this.distributionServerOptions = distributionServerOptions;
            this.selectionServerOptions = selectionServerOptions;
            this.userOptions = userOptions;
            this.fileHasherFactory = fileHasherFactory;
        }

        @Override
        public ClientBuilder setProxyConfigProvider(Function<URI, ProxyConfig> proxyConfigProvider) {
            this.proxyConfigProvider = proxyConfigProvider;
            return this;
        }

        @Override
        TestAccelerationServices createExecutor(Launcher launcher, Clock clock) {
            UserAgent userAgent = UserAgent.of(clientInfo.name(), clientInfo.version());
            CloseableHttpClient httpClient = createHttpClient(userAgent);
            // Local dispatch is always available, whether or not a distribution server is
            // configured.
            TestDispatcher dispatcher = createDispatcher(launcher, clock);

            // One CustomValuesService instance is shared by the connection, remote execution and
            // the returned services.
            CustomValuesService customValuesService = CustomValuesService.from(customValuesSupplier);

            final DistributionConnection server;
            final TestExecutor executor;
            final ExecutionTracker execution;
            final Connector connector;
            // With no distribution URI there is no connection: server stays null and the tracker
            // and connector are NOOPs. The HTTP client is still created for predictive selection
            // and coverage.
            if (distributionServerOptions.serverUri() == null) {
                // remote connection mode is disabled
                server = null;
                executor = new TestExecutor(dispatcher,
                    DisabledRemoteExecution.serverNotConfigured(exceptionFactory),
                    distributionServerOptions.executorSettings());
                execution = ExecutionTracker.NOOP;
                connector = Connector.NOOP;
            } else {
                ProxyConfig proxyConfig = proxyConfigProvider.apply(distributionServerOptions.serverUri());
                DefaultWebSocketClient wsClient = DefaultWebSocketClient.builder(
                        userAgent,
                        userOptions.timeouts(),
                        clock)
                    .allowUntrusted(distributionServerOptions.allowUntrusted())
                    .proxy(proxyConfig)
                    .build();
                server = new DistributionConnection(
                    distributionServerOptions,
                    clientInfo,
                    Objects.requireNonNull(buildInvocationId), wsClient,
                    RetryPolicy.create(clock), customValuesService
                );

                // File transfers go to the HTTP URI, which may differ from the WebSocket server
                // URI used by the connection.
                URI uri = distributionServerOptions.httpUri();

                RemoteFileClient remoteClient = new RemoteFileClient(httpClient, uri, clock);
                executor = new TestExecutor(
                    dispatcher,
                    new RemoteExecution(server, fileHasherFactory.get(), remoteClient, clock, distributionServerOptions, throwableFactory, customValuesService),
                    distributionServerOptions.executorSettings());
                execution = new DefaultExecutionTracker();
                connector = new RemoteConnector(server, uri);
            }

            return TestAccelerationServices.create(
                executor,
                launcher,
                execution,
                PredictiveTestSelectionService.create(httpClient, selectionServerOptions, clientInfo),
                CoverageService.create(httpClient, selectionServerOptions, clientInfo),
                customValuesService,
                connector,
                httpClient,
                server);
        }

        /**
         * A single HTTP client is shared by remote file transfer, predictive selection and
         * coverage, and is handed to the services as well.
         */
        private CloseableHttpClient createHttpClient(UserAgent userAgent) {
            return HttpClients.create(
                allowUntrusted(),
                userOptions.timeouts(),
                userAgent,
                HttpClients.DEFAULT_CONFIG,
                (Consumer<HttpClientBuilder> & Serializable) builder -> Optional.ofNullable(ObjectUtils.firstNonNull(distributionServerOptions.serverUri(), selectionServerOptions.serverUri())).ifPresent(
                    (Consumer<URI> & Serializable) uri -> {
                        ProxyConfig proxyConfig = proxyConfigProvider.apply(uri);
                        if (proxyConfig != null) {
                            // A credentials provider is installed whenever a proxy is used. It is
                            // filled only when a username is present, and a null password is sent
                            // as empty.
                            CredentialsProvider proxyCredentials = new BasicCredentialsProvider();
                            builder.setDefaultCredentialsProvider(proxyCredentials);

                            HttpHost proxy = new HttpHost(proxyConfig.host(), proxyConfig.port());
                            builder.setRoutePlanner(new DefaultProxyRoutePlanner(proxy));

                            if (!Strings.isEmpty(proxyConfig.username())) {
                                proxyCredentials.setCredentials(
                                    new AuthScope(proxy),
                                    new UsernamePasswordCredentials(
                                        proxyConfig.username(),
                                        Strings.nullToEmpty(proxyConfig.password())));
                            }
                        }
                    }));
        }

        /**
         * One trust flag serves both servers. validateAllowUntrusted guarantees the two agree
         * whenever both URIs are set.
         */
        private boolean allowUntrusted() {
            return distributionServerOptions.serverUri() != null ?
                distributionServerOptions.allowUntrusted() :
                selectionServerOptions.allowUntrusted();
        }

        private static void validateAllowUntrusted(DistributionServerOptions distributionServerOptions, PredictiveSelectionServerOptions selectionServerOptions) {
            // The check applies only when both servers are configured. With just one, that
            // server's flag wins in allowUntrusted().
            if (distributionServerOptions.serverUri() != null && selectionServerOptions.serverUri() != null) {
                if (distributionServerOptions.allowUntrusted() != selectionServerOptions.allowUntrusted()) {
                    throw new IllegalStateException("distribution.allowUntrusted != predictiveSelection.allowUntrusted");
                }
            }
        }
    }

}
