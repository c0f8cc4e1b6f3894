package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.scan.ActiveBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.TermsOfUseAgreement;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration;
import com.torronix.enterprise.agent.access.AccessKeyLoader;
import com.torronix.enterprise.agent.config.ConfigurationInputs;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.model.token.TokenResponse;
import com.torronix.scan.eventmodel.BuildFinished_1_0;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.plugin.internal.BuildResultImpl;
import com.torronix.scan.plugin.internal.PublishedBuildScanImpl;
import com.torronix.scan.plugin.internal.api.BuildFinishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.api.TermsOfServiceAgreement;
import com.torronix.scan.plugin.internal.background.BackgroundUpload;
import com.torronix.scan.plugin.internal.background.ForkSpec;
import com.torronix.scan.plugin.internal.background.ForkedBackgroundUpload;
import com.torronix.scan.plugin.internal.background.UploadFiles;
import com.torronix.scan.plugin.internal.capture.failure.FailureConverter;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.SpoolingEventSink;
import com.torronix.scan.plugin.internal.events.spool.ScanFileSpooler;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.worker.AsyncWorker;
import com.torronix.scan.plugin.internal.worker.Worker;
import com.torronix.scan.plugin.internal.logging.LoggerAdapter;
import com.torronix.scan.plugin.internal.meta.DefaultServerUrl;
import com.torronix.scan.plugin.internal.publish.ScanPublication;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.LongSupplier;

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
    static final String PREVIOUS_SCAN = "previous/previous.scan";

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
    private final LongSupplier clock;
    private final ScanFileSpooler spooler;
    /**
     * The capture runs on this worker, one event at a time, into the event sink.
     */
    public final Worker worker = new AsyncWorker();
    public final EventSink eventSink;

    public volatile ActiveBuildScanConfiguration buildScanConfiguration;
    public volatile boolean publishPreviousRequested;
    public final BuildFinishedActions buildFinishedActions;
    public final BuildScanPublishedActions buildScanPublishedActions;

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
        this.spooler = new ScanFileSpooler(new File(dataDir, "spool/" + buildInvocationId + ".scan"), agentVersion);
        this.eventSink = new SpoolingEventSink(spooler, VersionedEventType::fromDataClass);
        this.buildFinishedActions = new BuildFinishedActions(logger);
        this.buildScanPublishedActions = new BuildScanPublishedActions(logger);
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
     * The end of the build: the buildFinished actions run (they may still add to the scan), the
     * scan is closed, then dumped, published or kept for buildScanPublishPrevious.
     */
    void buildFinished(Throwable failure) {
        buildFinishedActions.execute(new BuildResultImpl(failure));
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
            if (System.getProperty(DUMP_PROPERTY) != null) {
                File dump = new File(projectDir, "build-scan-" + clock.getAsLong() + ".scan");
                Files.copy(spooled.toPath(), dump.toPath(), StandardCopyOption.REPLACE_EXISTING);
                logger.info("Build scan written to " + dump.getAbsolutePath());
            } else if (!publishPreviousRequested && shouldPublish(failure) && publish(spooled)) {
                Files.deleteIfExists(spooled.toPath());
                return;
            }
            File previous = new File(dataDir, PREVIOUS_SCAN);
            previous.getParentFile().mkdirs();
            Files.move(spooled.toPath(), previous.toPath(), StandardCopyOption.REPLACE_EXISTING);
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
        ActiveBuildScanConfiguration config = buildScanConfiguration;
        if (config == null) {
            return false;
        }
        List<Throwable> failures = failure == null ? Collections.emptyList() : Collections.singletonList(failure);
        BuildScanConfiguration.BuildResult result = () -> failures;
        return config.shouldPublish(() -> result);
    }

    boolean publish(File scan) {
        ConnectionSpec server = connectionSpec();
        if (server == null) {
            return false;
        }
        Optional<String> accessKey = accessKey(server.baseUrl.getHost());
        ScanPublication.Handoff background = buildScanConfiguration.getUploadInBackground().get() ? (ack, payload, sha512) -> {
            UploadFiles files = UploadFiles.create(dataDir);
            Files.write(files.getPayloadFile().toPath(), payload);
            File failureLog = new File(dataDir, "background-upload-failures.log");
            ForkSpec spec = new ForkSpec(files, failureLog, server.baseUrl.toString(), server.allowUntrusted, ack.uploadUrl.toString(), ack.uploadToken, sha512);
            if (!ForkedBackgroundUpload.forkUpload(logger, failureLog, dataDir, spec)) {
                logger.warn("The upload failed to start in the background and will now be performed by the build process.");
                BackgroundUpload.upload(spec, logger::info);
            }
            return true;
        } : null;
        TokenResponse.Ack published = ScanPublication.publish(logger, agentVersion, buildInvocationId, server, scan, accessKey, background);
        if (published == null) {
            return false;
        }
        buildScanPublishedActions.execute(PublishedBuildScanImpl.create(published.id, published.url));
        return true;
    }

    /**
     * The server from the extension, else the public server, which needs the terms of use agreed.
     * Null when the scan may not be sent.
     */
    public ConnectionSpec connectionSpec() {
        String server = lazyConfiguration.configuration.server.getOrNull();
        boolean publicServer = server == null;
        if (publicServer) {
            ActiveBuildScanConfiguration config = buildScanConfiguration;
            TermsOfServiceAgreement terms = new TermsOfUseAgreement(
                config == null ? null : config.getTermsOfUseUrl().getOrNull(),
                config == null ? null : config.getTermsOfUseAgree().getOrNull(),
                System.console() == null ? null : userInput);
            terms.promptForAgreement();
            TermsOfServiceAgreement.ValidationResult validation = terms.validate();
            if (!validation.valid) {
                validation.errorMessages.forEach(logger::warn);
                return null;
            }
            server = DefaultServerUrl.get();
        }
        try {
            return new ConnectionSpec(new URL(server), publicServer,
                lazyConfiguration.configuration.allowUntrustedServer.get(), headers.resolve());
        } catch (MalformedURLException e) {
            logger.error("Invalid server address: " + server);
            return null;
        }
    }

    /**
     * The key set in the extension, else the one for the server's host from the environment or
     * the key file of the Gradle user home.
     */
    public Optional<String> accessKey(String host) {
        String explicit = lazyConfiguration.configuration.accessKey.getOrNull();
        if (explicit != null) {
            return Optional.of(explicit);
        }
        AccessKeyLoader.LoadResult result = AccessKeyLoader.load(configurationInputs.accessKeyEnvValue, configurationInputs.accessKeyFile);
        if (result.isFailure()) {
            logger.warn(result.getFailure().toException(AccessKeyLoader.ENV_VAR_NAME, configurationInputs.accessKeyFile).getMessage());
            return Optional.empty();
        }
        return result.getRegistry().find(host);
    }

    public File previousScan() {
        return new File(dataDir, PREVIOUS_SCAN);
    }
}
