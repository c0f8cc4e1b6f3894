/*
 * Assembles an ExecutionHandle. build() makes a fresh launcher handle and a UTC clock, asks the
 * subclass for an ExecutionSession, and hands the session and clock to the handle. The
 * with-methods change builder fields that createSession and createExecutor read at build time, so
 * they must be called before build() to take effect. The local variant wraps the launcher-backed
 * executor with an error converter and uses the default strategy and selection service. The remote
 * variant always starts an HTTP client for predictive selection; only when a distribution config
 * URI is set does it add a WebSocket client, a distribution connection and a remote executor.
 */
package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.testacceleration.client.connector.DistributionConnection;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionFileConnector;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.ExecutionFileConnector;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.execution.SingleRunExecution;
import com.torronix.enterprise.testacceleration.client.execution.ExecutionStrategy;
import com.torronix.enterprise.testacceleration.client.executor.local.ExecutorCreator;
import com.torronix.enterprise.testacceleration.client.executor.CompositeExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.ErrorConverter;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteConfig;
import com.torronix.enterprise.testacceleration.client.executor.remote.RemoteExecutor;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferConfig;
import com.torronix.enterprise.testdistribution.common.client.http.HttpClientFactory;
import com.torronix.enterprise.testdistribution.common.client.http.StartedClients;
import com.torronix.enterprise.testdistribution.common.client.http.WebSocketClientFactory;
import com.torronix.enterprise.testdistribution.common.client.websocket.TimestampProvider;
import com.torronix.enterprise.testdistribution.launcher.LauncherHandle;
import com.torronix.enterprise.testdistribution.launcher.TestLauncher;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.MessageCodec;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.client.HttpClient;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.websocket.client.WebSocketClient;

import java.io.Serializable;
import java.net.URI;
import java.time.Clock;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Builds the execution session and its dependencies.
 */
public abstract class TestAccelerationClientBuilder {

    /**
     * Passed to both the executor and the ExecutionHandle, so one setting governs both; it stays
     * DeserializedException.FACTORY unless withThrowableFactory replaces it.
     */
    MessageCodec.ThrowableFactory throwableFactory = DeserializedException.FACTORY;
    /**
     * The intersection cast with Serializable makes the lambda serializable; by default a message
     * such as "bad input" becomes new IllegalArgumentException("bad input").
     */
    Function<String, RuntimeException> invalidDataExceptionFactory = (Function<String, RuntimeException> & Serializable) IllegalArgumentException::new;
    /**
     * Boxed so it stays null until withMaxWorkerCount is called; a null is forwarded unchanged to
     * ExecutorCreator.
     */
    private Integer maxWorkerCount;

    public TestAccelerationClientBuilder withThrowableFactory(MessageCodec.ThrowableFactory throwableFactory) {
        this.throwableFactory = throwableFactory;
        return this;
    }

    public TestAccelerationClientBuilder withInvalidDataExceptionFactory(Function<String, RuntimeException> invalidUserDataExceptionFactory) {
        this.invalidDataExceptionFactory = invalidUserDataExceptionFactory;
        return this;
    }

    public TestAccelerationClientBuilder withMaxWorkerCount(int maxWorkerCount) {
        this.maxWorkerCount = maxWorkerCount;
        return this;
    }

    /**
     * Every call builds a new launcher, clock and session, so one builder can produce several
     * independent handles; the same clock instance goes to both the session and the handle.
     */
    public ExecutionHandle build() {
        LauncherHandle launcher = new LauncherHandle();
        Clock clock = Clock.systemUTC();
        ExecutionSession session = createSession(launcher, clock);
        return new ExecutionHandle(session, clock, throwableFactory);
    }

    /**
     * Subclasses choose the executor, strategy, selection service and file connector; the launcher
     * and clock come from build().
     */
    abstract ExecutionSession createSession(TestLauncher launcher, Clock clock);

    /**
     * Base executor for both variants; it reads throwableFactory and maxWorkerCount at call time,
     * so later with-calls do not affect sessions that were already built.
     */
    TestExecutor createExecutor(TestLauncher launcher, Clock clock) {
        return new ExecutorCreator(launcher, clock, throwableFactory, maxWorkerCount);
    }

    static class LocalClientBuilder extends TestAccelerationClientBuilder {
        @Override
        ExecutionSession createSession(TestLauncher launcher, Clock clock) {
            // Local sessions use ErrorConverter.create, not the createLenient used by the remote
            // builder without a distribution server, and they use no-op file transfer.
            CompositeExecutor executor = new CompositeExecutor(
                createExecutor(launcher, clock),
                ErrorConverter.create(invalidDataExceptionFactory));
            return ExecutionSession.create(executor, launcher, ExecutionStrategy.DEFAULT, PredictiveTestSelectionService.INSTANCE, ExecutionFileConnector.NO_OP);
        }
    }

    static class RemoteClientBuilder extends TestAccelerationClientBuilder {

        private final ClientInfo clientInfo;
        private final DistributionServerOptions distributionServerOptions;
        private final SelectionServerOptions selectionServerOptions;
        private final UserOptions userOptions;
        private final Supplier<FileHasher> fileHasherFactory;
        /**
         * Applied only to the distribution HTTP client; the default does nothing, and the
         * Serializable cast keeps the lambda serializable.
         */
        private BiConsumer<HttpClient, URI> httpClientConfigurer = (BiConsumer<HttpClient, URI> & Serializable) (client, uri) -> {};

        RemoteClientBuilder(ClientInfo clientInfo, DistributionServerOptions distributionServerOptions, SelectionServerOptions selectionServerOptions, UserOptions userOptions, Supplier<FileHasher> fileHasherFactory) {
            // Validation runs before any field is set, so mismatched trust options fail at
            // construction rather than at build().
            validateOptions(distributionServerOptions, selectionServerOptions);
            this.clientInfo = clientInfo;
            this.distributionServerOptions = distributionServerOptions;
            this.selectionServerOptions = selectionServerOptions;
            this.userOptions = userOptions;
            this.fileHasherFactory = fileHasherFactory;
        }

        @Override
        ExecutionSession createSession(TestLauncher launcher, Clock clock) {
            // Created and started in both branches because the predictive selection service always
            // receives it; the same client is also handed to the session.
            HttpClient httpClient = StartedClients.create(createHttpClient());
            TestExecutor baseExecutor = createExecutor(launcher, clock);
            WebSocketClient webSocketClient = null;
            CompositeExecutor executor;
            ExecutionStrategy executionStrategy;
            ExecutionFileConnector distributionConnector;
            DistributionConnection distributionSession = null;
            // A null config URI turns distribution off; in that branch no WebSocket client or
            // distribution connection exists, and both are passed as null to
            // ExecutionSession.create.
            if (distributionServerOptions.getConfigUri() == null) {
                executor = new CompositeExecutor(baseExecutor, ErrorConverter.createLenient(invalidDataExceptionFactory));
                executionStrategy = ExecutionStrategy.DEFAULT;
                distributionConnector = ExecutionFileConnector.NO_OP;
            } else {
                // The WebSocket client wraps the already-started HTTP client, and RemoteConfig
                // uses the HTTP client obtained back from the WebSocket client.
                webSocketClient = StartedClients.create(WebSocketClientFactory.wrap(httpClient));
                // The broker URI comes from getUri(), not from the config URI that only decides
                // whether this branch runs; it feeds both RemoteConfig and the distribution file
                // connector.
                URI brokerUri = distributionServerOptions.getUri();
                RemoteConfig remoteConfig = new RemoteConfig(webSocketClient.getHttpClient(), brokerUri, FileTransferConfig.DEFAULT);
                TimestampProvider timestampProvider = new TimestampProvider(clock);
                distributionSession = new DistributionConnection(distributionServerOptions, clientInfo, webSocketClient, timestampProvider);
                // Local and remote executors are combined; fileHasherFactory.get() is called once
                // per session built.
                executor = new CompositeExecutor(baseExecutor, new RemoteExecutor(
                    distributionSession,
                    fileHasherFactory.get(),
                    remoteConfig,
                    clock, distributionServerOptions, throwableFactory));
                // Distributed runs use SingleRunExecution instead of the default strategy.
                executionStrategy = new SingleRunExecution();
                distributionConnector = new DistributionFileConnector(distributionSession, brokerUri);
            }
            return ExecutionSession.create(
                executor,
                launcher, executionStrategy, PredictiveTestSelectionService.create(httpClient, selectionServerOptions, clientInfo),
                distributionConnector, httpClient, webSocketClient, distributionSession);
        }

        private HttpClient createHttpClient() {
            if (distributionServerOptions.getConfigUri() == null) {
                // Without a distribution server the HTTP client is still used for predictive test selection.
                return HttpClientFactory.create(
                    selectionServerOptions.isAllowUntrusted(),
                    userOptions.getCredentials(),
                    clientInfo);
            }

            // With distribution on, trust follows the distribution options; validateOptions has
            // already ensured the selection options agree whenever both servers are configured.
            HttpClient httpClient = HttpClientFactory.create(
                distributionServerOptions.isAllowUntrusted(),
                userOptions.getCredentials(),
                clientInfo);
            // Only this branch applies the configurer, and it passes the distribution config URI.
            httpClientConfigurer.accept(httpClient, distributionServerOptions.getConfigUri());
            return httpClient;
        }

        private static void validateOptions(DistributionServerOptions distributionServerOptions, SelectionServerOptions selectionServerOptions) {
            // Checked only when both config URIs are set. For example, distribution allowUntrusted
            // true and selection false throws IllegalStateException when both are configured, but
            // the same flags pass when there is no selection URI.
            if (distributionServerOptions.getConfigUri() != null && selectionServerOptions.getConfigUri() != null) {
                // Both servers share one HTTP client, so their trust settings must agree.
                if (distributionServerOptions.isAllowUntrusted() != selectionServerOptions.isAllowUntrusted()) {
                    throw new IllegalStateException("distribution.allowUntrusted != predictiveSelection.allowUntrusted");
                }
            }
        }
    }
}
