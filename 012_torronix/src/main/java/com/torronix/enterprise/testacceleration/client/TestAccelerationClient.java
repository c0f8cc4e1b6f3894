package com.torronix.enterprise.testacceleration.client;

import com.torronix.enterprise.java.f.Closeables;
import com.torronix.enterprise.java.proxy.ProxyConfiguration;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.DistributionServerOptions;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.testacceleration.client.customvalues.CustomValuesService;
import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService;
import com.torronix.enterprise.testacceleration.client.selection.SelectionServerOptions;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageDownloader;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestMessage;

import java.io.Closeable;
import java.net.URI;
import java.time.Clock;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * What the test tasks of a build use of test acceleration: the selection and coverage services of
 * the selection server, the distribution server's options for the remote executors, and the
 * build's settings. An offline client has no server and refuses the services.
 */
public final class TestAccelerationClient implements Closeable {

    private final Clock clock;
    private final ClientInfo clientInfo;
    private final DistributionServerOptions distributionServerOptions;
    private final UserOptions userOptions;
    private final Supplier<FileHasher> fileHasherFactory;
    private final String buildInvocationId;
    private final PredictiveTestSelectionService predictiveTestSelection;
    private final CoverageDownloader coverageDownloader;
    private final CustomValuesService customValues;
    private final Function<URI, ProxyConfiguration> proxyConfigProvider;
    private final Closeable httpClient;
    private final Function<String, RuntimeException> exceptionFactory;
    private final TestMessage.Formatter messageFormatter;
    private final int maxWorkerCount;

    TestAccelerationClient(TestAccelerationClientBuilder settings, Clock clock, ClientInfo clientInfo,
                           DistributionServerOptions distributionServerOptions, UserOptions userOptions,
                           Supplier<FileHasher> fileHasherFactory, String buildInvocationId,
                           PredictiveTestSelectionService predictiveTestSelection, CoverageDownloader coverageDownloader,
                           CustomValuesService customValues, Function<URI, ProxyConfiguration> proxyConfigProvider,
                           Closeable httpClient) {
        this.clock = clock;
        this.clientInfo = clientInfo;
        this.distributionServerOptions = distributionServerOptions;
        this.userOptions = userOptions;
        this.fileHasherFactory = fileHasherFactory;
        this.buildInvocationId = buildInvocationId;
        this.predictiveTestSelection = predictiveTestSelection;
        this.coverageDownloader = coverageDownloader;
        this.customValues = customValues;
        this.proxyConfigProvider = proxyConfigProvider;
        this.httpClient = httpClient;
        this.exceptionFactory = settings.exceptionFactory;
        this.messageFormatter = settings.messageFormatter;
        this.maxWorkerCount = settings.maxWorkerCount();
    }

    /**
     * A client of the given servers; a server left null in its options is not used.
     */
    public static TestAccelerationClientBuilder builder(ClientInfo clientInfo, DistributionServerOptions distributionServerOptions,
                                                        SelectionServerOptions selectionServerOptions, UserOptions userOptions,
                                                        Supplier<FileHasher> fileHasherFactory, String buildInvocationId) {
        return new TestAccelerationClientBuilder.RemoteClientBuilder(clientInfo, distributionServerOptions, selectionServerOptions,
            userOptions, fileHasherFactory, buildInvocationId);
    }

    /**
     * A client of no server, for a build run offline.
     */
    public static TestAccelerationClientBuilder offline() {
        return new TestAccelerationClientBuilder.LocalClientBuilder();
    }

    public PredictiveTestSelectionService predictiveTestSelection() {
        if (predictiveTestSelection == null) {
            throw userDataException(selectionUnavailable());
        }
        return predictiveTestSelection;
    }

    public CoverageDownloader coverageDownloader() {
        if (coverageDownloader == null) {
            throw userDataException(selectionUnavailable());
        }
        return coverageDownloader;
    }

    private String selectionUnavailable() {
        return clientInfo == null
            ? "Predictive Test Selection is not available when the build runs offline."
            : "Predictive Test Selection requires a Develocity server, but none is configured.";
    }

    /**
     * Null when test distribution has no server or the client is offline.
     */
    public DistributionServerOptions distributionServerOptions() {
        return distributionServerOptions;
    }

    public ClientInfo clientInfo() {
        return clientInfo;
    }

    public UserOptions userOptions() {
        return userOptions;
    }

    /**
     * Null when the client is offline.
     */
    public String buildInvocationId() {
        return buildInvocationId;
    }

    public CustomValuesService customValues() {
        return customValues;
    }

    /**
     * A new hasher of the build on each call; null when the client is offline.
     */
    public FileHasher fileHasher() {
        return fileHasherFactory == null ? null : fileHasherFactory.get();
    }

    public int maxWorkerCount() {
        return maxWorkerCount;
    }

    public TestMessage.Formatter messageFormatter() {
        return messageFormatter;
    }

    /**
     * The exception the build reports a mistake of its configuration with.
     */
    public RuntimeException userDataException(String message) {
        return exceptionFactory.apply(message);
    }

    /**
     * The proxy to reach the address through; null: none.
     */
    public ProxyConfiguration proxyFor(URI uri) {
        return proxyConfigProvider.apply(uri);
    }

    public Clock clock() {
        return clock;
    }

    @Override
    public void close() {
        Closeables.closeAll(coverageDownloader, httpClient);
    }
}
