/*
 * Creates a TestAccelerationClient: setters store options on the builder, then build() takes a UTC
 * clock and passes it to createExecutor of one of two subclasses. The offline builder passes null
 * for every server-backed part and ignores proxy settings. The remote builder makes one HTTP
 * client, routed through a proxy when the provider returns one, and creates selection and coverage
 * services only when a selection server is set. The client's constructor reads the exception
 * factory, message formatter and worker count from the builder, so these setters must be called
 * before build().
 */
package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.java.proxy.ProxyConfiguration;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.coverage.HttpCoverageDownloader;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.UserAgent;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestMessage;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.ObjectUtils;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.StringUtils;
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
import java.util.Collections;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Fields are package-private so that TestAccelerationClient's constructor can read them directly
 * from the builder.
 */
public abstract class TestAccelerationClientBuilder {
    Function<String, RuntimeException> exceptionFactory;
    Supplier<CustomValuesService> customValuesSupplier;
    /**
     * The intersection cast makes the lambda serializable; by default a message is shown by its
     * toString.
     */
    TestMessage.Formatter messageFormatter = (TestMessage.Formatter & Serializable) Object::toString;

    /**
     * Boxed so that an unset value stays null; the client then counts the machine's processors.
     */
    private Integer maxWorkerCount;

    {
        // By default a configuration mistake is thrown as an IllegalArgumentException carrying the
        // message, and custom values go to the no-op service.
        exceptionFactory = (Function<String, RuntimeException> & Serializable) IllegalArgumentException::new;
        customValuesSupplier = (Supplier<CustomValuesService> & Serializable) () -> CustomValuesService.NOOP;
    }

    public TestAccelerationClientBuilder userDataExceptionFactory(Function<String, RuntimeException> invalidUserDataExceptionFactory) {
        this.exceptionFactory = invalidUserDataExceptionFactory;
        return this;
    }

    /**
     * The value is stored as given; nothing here checks that it is positive.
     */
    public TestAccelerationClientBuilder maxWorkerCount(int maxWorkerCount) {
        this.maxWorkerCount = maxWorkerCount;
        return this;
    }

    /**
     * The supplier is not called here; createExecutor wraps it with CustomValuesService.from.
     */
    public TestAccelerationClientBuilder customValuesService(Supplier<CustomValuesService> customValuesServiceFactory) {
        this.customValuesSupplier = customValuesServiceFactory;
        return this;
    }

    public TestAccelerationClientBuilder messageFormatter(TestMessage.Formatter messageFormatter) {
        this.messageFormatter = messageFormatter;
        return this;
    }

    /**
     * The offline builder drops the provider and the remote builder keeps it for its HTTP client
     * and for the client's proxyFor.
     */
    public abstract TestAccelerationClientBuilder proxyConfigurationProvider(Function<URI, ProxyConfiguration> proxyConfigProvider);

    /**
     * Each build gets a UTC clock, shared by everything the client starts.
     */
    public TestAccelerationClient build() {
        Clock clock = Clock.systemUTC();

        // Each call builds a new client; on the remote builder each call also creates a new HTTP
        // client.
        return createExecutor(clock);
    }

    abstract TestAccelerationClient createExecutor(Clock clock);

    int maxWorkerCount() {
        // With no value set, a machine with 8 processors gives 8; after maxWorkerCount(4) it gives
        // 4.
        return maxWorkerCount == null ? Runtime.getRuntime().availableProcessors() : maxWorkerCount;
    }

    /**
     * Executes tests only on this machine. Proxy settings are ignored, and the servers' services
     * refuse through exceptionFactory.
     */
    static class LocalClientBuilder extends TestAccelerationClientBuilder {
        @Override
        public TestAccelerationClientBuilder proxyConfigurationProvider(Function<URI, ProxyConfiguration> proxyConfigProvider) {
            // Nothing is stored, so proxyFor of the offline client returns null for every address
            // through the uri -> null passed below.
            return this;
        }

        @Override
        TestAccelerationClient createExecutor(Clock clock) {
            // With a null clientInfo, the selection and coverage getters throw with the offline
            // message, and distributionServerOptions() and fileHasher() return null.
            return new TestAccelerationClient(this, clock, null, null, null, null, null, null, null,
                CustomValuesService.from(customValuesSupplier), uri -> null, null);
        }
    }

    /**
     * Needs non-null distribution and selection options, since their server() is read in the
     * constructor and in createExecutor.
     */
    static class RemoteClientBuilder extends TestAccelerationClientBuilder {
        private final ClientInfo clientInfo;
        private final DistributionServerOptions distributionServerOptions;
        private final SelectionServerOptions selectionServerOptions;
        private final UserOptions userOptions;
        private final Supplier<FileHasher> fileHasherFactory;
        private final String buildInvocationId;

        /**
         * By default no address gets a proxy.
         */
        private Function<URI, ProxyConfiguration> proxyConfigProvider = (Function<URI, ProxyConfiguration> & Serializable) uri -> null;

        RemoteClientBuilder(
            ClientInfo clientInfo,
            DistributionServerOptions distributionServerOptions,
            SelectionServerOptions selectionServerOptions,
            UserOptions userOptions,
            Supplier<FileHasher> fileHasherFactory,
            String buildInvocationId) {
            this.buildInvocationId = buildInvocationId;
            // Throws IllegalStateException before the options are stored when the two servers
            // disagree on trusting untrusted certificates.
            validateAllowUntrusted(distributionServerOptions, selectionServerOptions);
            this.clientInfo = clientInfo;
            this.distributionServerOptions = distributionServerOptions;
            this.selectionServerOptions = selectionServerOptions;
            this.userOptions = userOptions;
            this.fileHasherFactory = fileHasherFactory;
        }

        @Override
        public TestAccelerationClientBuilder proxyConfigurationProvider(Function<URI, ProxyConfiguration> proxyConfigProvider) {
            this.proxyConfigProvider = proxyConfigProvider;
            return this;
        }

        @Override
        TestAccelerationClient createExecutor(Clock clock) {
            // clientInfo is dereferenced here, so a remote builder needs one.
            UserAgent userAgent = UserAgent.of(clientInfo.name(), clientInfo.version());
            CloseableHttpClient httpClient = createHttpClient(userAgent);

            // One CustomValuesService instance is shared by the remote executors and the
            // returned client.
            CustomValuesService customValuesService = CustomValuesService.from(customValuesSupplier);

            // Without a selection server, selection and coverage stay null and the client
            // refuses them. The HTTP client is created for predictive selection and coverage.
            boolean selection = selectionServerOptions.server() != null;
            // Distribution options without a server are passed as null, so RemoteTestRun finds no
            // server and throws the user-data exception.
            return new TestAccelerationClient(
                this,
                clock,
                clientInfo,
                distributionServerOptions.server() == null ? null : distributionServerOptions,
                userOptions,
                fileHasherFactory,
                buildInvocationId,
                selection ? PredictiveTestSelectionService.create(httpClient, selectionServerOptions, clientInfo) : null,
                selection ? new HttpCoverageDownloader(selectionServerOptions, httpClient, clientInfo) : null,
                customValuesService,
                proxyConfigProvider,
                httpClient);
        }

        /**
         * A single HTTP client is shared by predictive selection and coverage, and is closed with
         * the client.
         */
        private CloseableHttpClient createHttpClient(UserAgent userAgent) {
            // One proxy serves both servers: it is looked up for the distribution server when one
            // is set, otherwise for the selection server; with neither set, no proxy is
            // configured.
            return HttpClientFactory.createClient(
                allowUntrusted(),
                Collections.emptyList(),
                userAgent,
                HttpClientFactory.defaultRequestConfig,
                (Consumer<HttpClientBuilder> & Serializable) builder -> Optional.ofNullable(ObjectUtils.firstNonNull(distributionServerOptions.server(), selectionServerOptions.server())).ifPresent(
                    (Consumer<URI> & Serializable) uri -> {
                        // A null result leaves the HTTP client's default routing.
                        ProxyConfiguration proxyConfig = proxyConfigProvider.apply(uri);
                        if (proxyConfig != null) {
                            // The credentials provider is installed whenever a proxy is used;
                            // without a username it stays empty.
                            CredentialsProvider proxyCredentials = new BasicCredentialsProvider();
                            builder.setDefaultCredentialsProvider(proxyCredentials);

                            HttpHost proxy = new HttpHost(proxyConfig.host(), proxyConfig.port());
                            builder.setRoutePlanner(new DefaultProxyRoutePlanner(proxy));

                            // A null or empty username adds no credentials; a null password is
                            // sent as an empty string.
                            if (!StringUtils.isEmpty(proxyConfig.username())) {
                                proxyCredentials.setCredentials(
                                    new AuthScope(proxy),
                                    new UsernamePasswordCredentials(
                                        proxyConfig.username(),
                                        StringUtils.defaultString(proxyConfig.password())));
                            }
                        }
                    }));
        }

        private boolean allowUntrusted() {
            // Follows the same server choice as the proxy; validateAllowUntrusted keeps both
            // settings equal when both servers are set.
            return distributionServerOptions.server() != null ?
                distributionServerOptions.allowUntrusted() :
                selectionServerOptions.allowUntrusted();
        }

        private static void validateAllowUntrusted(DistributionServerOptions distributionServerOptions, SelectionServerOptions selectionServerOptions) {
            // With only one server configured, its own setting applies and nothing is compared.
            if (distributionServerOptions.server() != null && selectionServerOptions.server() != null) {
                if (distributionServerOptions.allowUntrusted() != selectionServerOptions.allowUntrusted()) {
                    throw new IllegalStateException("distribution.allowUntrusted != predictiveSelection.allowUntrusted");
                }
            }
        }
    }

}
