package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.scan.ActiveBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.enterprise.agent.access.AccessKeyLoader;
import com.torronix.enterprise.agent.access.AccessKeyRegistry;
import com.torronix.enterprise.agent.config.ConfigurationInputs;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.eventmodel.BuildAgent_1_0;
import com.torronix.scan.eventmodel.BuildFinished_1_0;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.model.event.LoggingSettings;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.BuildResultImpl;
import com.torronix.scan.plugin.internal.PublishPreviousAction;
import com.torronix.scan.plugin.internal.api.BuildFinishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanErrorActions;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.api.AbstractTermsAgreement;
import com.torronix.scan.plugin.internal.api.InteractiveTermsAgreement;
import com.torronix.scan.plugin.internal.api.ServerConfig;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.dump.BuildScanDumper;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.EventStream;
import com.torronix.scan.plugin.internal.events.SpoolingEventSink;
import com.torronix.scan.plugin.internal.events.TempEventStream;
import com.torronix.scan.plugin.internal.events.finish.SpoolingResult;
import com.torronix.scan.plugin.internal.events.spool.ScanFileSpooler;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.userdata.PendingCapture;
import com.torronix.scan.plugin.internal.userdata.UserDataSink;
import com.torronix.scan.plugin.internal.userdata.UserDataWarningReporter;
import com.torronix.scan.plugin.internal.userdata.ViolationReporter;
import com.torronix.scan.plugin.internal.testreporting.TestEventListener;
import com.torronix.scan.plugin.internal.worker.AsyncWorker;
import com.torronix.scan.plugin.internal.worker.Worker;
import com.torronix.scan.plugin.internal.logging.LoggerAdapter;
import com.torronix.scan.plugin.internal.publish.BuildScanPublisher;
import com.torronix.scan.plugin.internal.publish.ConnectionResolver;
import com.torronix.scan.plugin.internal.publish.PreviousBuildPublisher;
import com.torronix.scan.plugin.internal.storage.store.PreviousBuildStore;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.LongSupplier;

import org.codehaus.groovy.runtime.StackTraceUtils;
import org.gradle.api.internal.tasks.userinput.DefaultBuildScanUserInputHandler;
import org.gradle.api.internal.tasks.userinput.UserInputHandler;
import org.gradle.api.provider.Provider;
import org.gradle.api.internal.provider.Providers;

/**
 * The scan of one build: the events captured so far (spooled to disk), the settings of the
 * develocity extension, and what happens to the scan at the end of the build.
 */
public final class BuildState {

    public static final StateAccess.Integration NO_INTEGRATION = new StateAccess.Integration() {
        @Override
        public Provider<String> getEndpoint() {
            return Providers.notDefined();
        }

        @Override
        public Provider<String> getCredentials() {
            return Providers.notDefined();
        }
    };

    public static final String DUMP_PROPERTY = "scan.dump";

    public final BuildAgentToolVersion agentVersion;
    public final LazyConfiguration lazyConfiguration;
    public final UserSpecifiedHeaders headers;
    public final StateAccess.Integration integration = NO_INTEGRATION;
    public final boolean autoApplied;
    public final String buildInvocationId;
    public final File dataDir;
    public final File projectDir;
    public final LoggerAdapter logger;
    public final ConfigurationInputs configurationInputs;
    private final UserInputHandler userInput;
    final LongSupplier clock;
    private final ScanFileSpooler spooler;
    /**
     * The capture runs on this worker, one event at a time, into the event sink.
     */
    public final Worker worker = new AsyncWorker();
    public final BuildEventSink eventSink;
    private final ViolationReporter userDataViolations;
    /**
     * The tags, values and links of the buildScan block, checked and kept within the scan's limits.
     */
    public final UserDataSink userData;

    public volatile boolean publishPreviousRequested;
    /**
     * What test acceleration reports of the build's test tasks goes here, once the capture is
     * attached; null before.
     */
    public volatile TestEventListener testEvents;
    public final BuildFinishedActions buildFinishedActions;
    /**
     * What the plugin adds to the scan after the buildFinished actions, which may still be
     * captured (e.g. their deprecated usages), before it is closed.
     */
    final List<Runnable> afterBuildFinishedActions = new ArrayList<>();
    public final BuildScanPublishedActions buildScanPublishedActions;
    public final BuildScanErrorActions buildScanErrorActions;

    BuildState(
        BuildAgentToolVersion agentVersion,
        LazyConfiguration lazyConfiguration,
        UserSpecifiedHeaders headers,
        boolean autoApplied,
        String buildInvocationId,
        File gradleUserHome,
        File projectDir,
        LoggerAdapter logger,
        ConfigurationInputs configurationInputs,
        UserInputHandler userInput,
        LongSupplier clock
    ) {
        this.agentVersion = agentVersion;
        this.lazyConfiguration = lazyConfiguration;
        this.headers = headers;
        this.autoApplied = autoApplied;
        this.buildInvocationId = buildInvocationId;
        this.dataDir = new File(new File(gradleUserHome, "build-scan-data"), agentVersion.agentVersion.asString());
        this.projectDir = projectDir;
        this.logger = logger;
        this.configurationInputs = configurationInputs;
        this.userInput = userInput;
        this.clock = clock;
        // Two applications of the plugin in one build share its id; each spools to its own file.
        File spoolDir = new File(dataDir, "spool");
        spoolDir.mkdirs();
        try {
            this.spooler = new ScanFileSpooler(File.createTempFile(buildInvocationId + "-", ".scan", spoolDir), agentVersion);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.eventSink = new SpoolingEventSink(spooler, VersionedEventType::fromDataClass);
        this.userDataViolations = new UserDataWarningReporter(logger);
        this.userData = PendingCapture.create(worker, eventSink, clock, userDataViolations);
        this.buildFinishedActions = new BuildFinishedActions(logger);
        this.buildScanPublishedActions = new BuildScanPublishedActions(logger);
        this.buildScanErrorActions = new BuildScanErrorActions(logger);
    }

    public void emit(EventData data) {
        emit(clock.getAsLong(), data);
    }

    /**
     * The event is written on the worker, after the events queued before it.
     */
    void emit(long timestamp, EventData data) {
        Timestamp time = Timestamp.of(timestamp);
        worker.submit(() -> eventSink.emit(time, data));
    }

    public void projectsEvaluated() {
        lazyConfiguration.initialize();
    }

    /**
     * The build agent with the obfuscation functions of the buildScan block, as set by the end of
     * the build, applied to the user name, the host names and the IP addresses.
     */
    BuildAgent_1_0 obfuscated(BuildAgent_1_0 agent) {
        ActiveBuildScanConfiguration config = lazyConfiguration.buildScanConfiguration;
        if (config == null) {
            return agent;
        }
        ActiveBuildScanConfiguration.Obfuscation obfuscation = config.getObfuscation();
        List<String> ipAddresses = agent.ipAddresses;
        if (obfuscation.ipAddresses != null && ipAddresses != null) {
            List<InetAddress> addresses = new ArrayList<>();
            try {
                for (String address : ipAddresses) {
                    addresses.add(InetAddress.getByName(address));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ipAddresses = obfuscation.ipAddresses.apply(addresses);
        }
        return new BuildAgent_1_0(obfuscated(obfuscation.username, agent.username), obfuscated(obfuscation.hostname, agent.localHostname),
            obfuscated(obfuscation.hostname, agent.publicHostname), ipAddresses);
    }

    private static String obfuscated(Function<? super String, ? extends String> obfuscator, String value) {
        return obfuscator == null || value == null ? value : obfuscator.apply(value);
    }

    /**
     * The end of the build: the buildFinished actions run (they may still add to the scan), then
     * the plugin's after them, the capture settings are recorded, the scan is closed, then dumped,
     * published or kept for buildScanPublishPrevious.
     */
    void buildFinished(Throwable failure) {
        buildFinishedActions.execute(new BuildResultImpl(failure));
        afterBuildFinishedActions.forEach(Runnable::run);
        userDataViolations.flush();
        ActiveBuildScanConfiguration config = lazyConfiguration.buildScanConfiguration;
        if (config != null) {
            // The capture settings as they stand at the end of the build; task input files as set,
            // though the build captures none.
            BuildScanConfiguration.CaptureConfiguration capture = config.getCapture();
            emit(new LoggingSettings(capture.getFileFingerprints().get(), capture.getBuildLogging().get(), capture.getTestLogging().get()));
        }
        emit(new BuildFinished_1_0(FailureConverter.convert(failure)));
        List<Throwable> captureFailures = awaitCapture();
        File spooled = spooler.close();
        captureFailures.addAll(spooler.getFailures());
        if (!spooler.getDropped().isEmpty()) {
            logger.info("Events the scan format has no type for were left out of the build scan: " + spooler.getDropped());
        }
        if (!captureFailures.isEmpty()) {
            logger.error("The build scan could not be captured: " + captureFailures.get(0));
            return;
        }
        try {
            EventStream events = events(spooled);
            if (System.getProperty(DUMP_PROPERTY) != null) {
                new BuildScanDumper(projectDir, logger, agentVersion).write(clock.getAsLong(), events);
            } else if (!publishPreviousRequested && shouldPublish(failure) && publish(events)) {
                events.close();
                return;
            }
            previousBuildStore().save(spooled, agentVersion.toolVersion, buildInvocationId);
        } catch (IOException e) {
            logger.error("The build scan data could not be stored", e);
        }
    }

    /**
     * Lets the worker write every queued event, then stops it; the failures of the capture.
     */
    private List<Throwable> awaitCapture() {
        try {
            return new ArrayList<>(worker.stopAndCollectErrors());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            List<Throwable> failures = new ArrayList<>();
            failures.add(e);
            return failures;
        }
    }

    private boolean shouldPublish(Throwable failure) {
        ActiveBuildScanConfiguration config = lazyConfiguration.buildScanConfiguration;
        if (config == null) {
            return false;
        }
        List<Throwable> failures = failure == null ? Collections.emptyList() : Collections.singletonList(failure);
        BuildScanConfiguration.BuildResult result = () -> failures;
        return config.shouldPublish(new BuildScanConfiguration.PublishingContext() {
            @Override
            public BuildScanConfiguration.BuildResult getBuildResult() {
                return result;
            }

            @Override
            public boolean isAuthenticated() {
                String server = lazyConfiguration.configuration.server.getOrNull();
                return server != null && accessKey(URI.create(server).getHost()).isPresent();
            }
        });
    }

    private boolean publish(EventStream events) {
        ConnectionSpec server = connectionSpec();
        return server != null && publish(server, events, agentVersion, buildInvocationId);
    }

    /**
     * Publishes through the publisher: token, then the upload here or in the background. True
     * when the scan went past the token request, and the caller may then drop it.
     */
    private boolean publish(ConnectionSpec server, EventStream events, BuildAgentToolVersion agent, String buildId) {
        BuildScanPublisher<PublishedBuildScan> publisher = BuildScanPublisher.create(dataDir, new File(dataDir, "background-upload-failures.log"),
            accessKeys(server.baseUrl.getHost()), logger, agent, buildId, StackTraceUtils::deepSanitize,
            buildScanPublishedActions, buildScanErrorActions, scan -> scan, lazyConfiguration.buildScanConfiguration.getUploadInBackground().get());
        return publisher.matches(server, new SpoolingResult(events));
    }

    /**
     * The server from the extension, else the public server, which needs the terms of use agreed.
     * Null when the scan may not be sent.
     */
    public ConnectionSpec connectionSpec() {
        ConnectionSpec server = ConnectionResolver.resolveConnectionSpec(logger, serverConfig().build(), termsAgreement());
        return server == null ? null : withHeaders(server);
    }

    private ServerConfig serverConfig() {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setServer(lazyConfiguration.configuration.server.getOrNull());
        serverConfig.setAllowUntrusted(lazyConfiguration.configuration.allowUntrustedServer.get());
        return serverConfig;
    }

    /**
     * The terms of use of the public server, as agreed in the buildScan block or at the prompt
     * when the build has a console.
     */
    private AbstractTermsAgreement termsAgreement() {
        ActiveBuildScanConfiguration config = lazyConfiguration.buildScanConfiguration;
        AbstractTermsAgreement terms = InteractiveTermsAgreement.create(logger,
            System.console() == null ? question -> null : new DefaultBuildScanUserInputHandler(userInput));
        terms.setAgreementUrl(config == null ? null : config.getTermsOfUseUrl().getOrNull());
        terms.setAgreeValue(config == null ? null : config.getTermsOfUseAgree().getOrNull());
        return terms;
    }

    /**
     * The connection with the headers the user added.
     */
    private ConnectionSpec withHeaders(ConnectionSpec server) {
        return new ConnectionSpec(server.baseUrl, server.publicServer, server.allowUntrusted, lazyConfiguration.configuration.headers.resolve(), server.proxies);
    }

    /**
     * What buildScanPublishPrevious runs: the scan the store kept is published under the id and
     * tool version of the build that captured it.
     */
    public PublishPreviousAction publishPrevious() {
        return new PreviousBuildPublisher(previousBuildStore(), serverConfig(),
            (agent, buildId) -> () -> (server, spool) -> {
                try {
                    return publish(withHeaders(server), events(spool.file), agent, buildId);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            },
            agentVersion.toolType, agentVersion.agentVersion, logger, termsAgreement());
    }

    /**
     * The key set in the extension, else the one for the server's host from the environment or
     * the key file of the Gradle user home.
     */
    public Optional<String> accessKey(String host) {
        return accessKeys(host).find(host);
    }

    private AccessKeyRegistry accessKeys(String host) {
        String explicit = lazyConfiguration.configuration.accessKey.getOrNull();
        if (explicit != null) {
            return AccessKeyRegistry.of(host, explicit, "the accessKey setting");
        }
        AccessKeyLoader.LoadResult result = AccessKeyLoader.load(configurationInputs.accessKeyEnvValue, configurationInputs.accessKeyFile);
        if (result.isFailure()) {
            logger.warn(result.getFailure().toException(configurationInputs.accessKeyEnvName, configurationInputs.accessKeyFile).getMessage());
            return AccessKeyRegistry.EMPTY;
        }
        return result.getRegistry().describedAs(configurationInputs.accessKeyEnvValue != null
            ? "the " + configurationInputs.accessKeyEnvName + " environment variable" : configurationInputs.accessKeyFile.getAbsolutePath());
    }

    public File previousScan() {
        return previousBuildStore().spoolFile();
    }

    private PreviousBuildStore previousBuildStore() {
        return new PreviousBuildStore(new File(dataDir, "previous"));
    }

    /**
     * A spooled scan as an event stream; closing it deletes the file.
     */
    private EventStream events(File scan) throws IOException {
        MessageDigest sha512;
        try {
            sha512 = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new TempEventStream(scan, sha512.digest(Files.readAllBytes(scan.toPath())), logger);
    }
}
