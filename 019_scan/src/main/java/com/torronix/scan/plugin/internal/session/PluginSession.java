/*
 * Starts build scan capture for one Gradle build while keeping the per-session PersistentState
 * (directories, tool version, phase and user config state) between calls. start first decides
 * whether capture is on, from a system property or the Gradle config; if it is off, it clears the
 * held session and returns empty. Otherwise it creates a logging controller, worker and spooler,
 * wires every collaborator into a Build through createBuild, registers operation listeners, wraps
 * these in a BuildScanSession and runs finishBuild. The held BuildScanSession is transient, so a
 * deserialized instance has none until start runs again.
 */
package com.torronix.scan.plugin.internal.session;

import com.torronix.enterprise.agent.accesskeys.AccessKeys;
import com.torronix.enterprise.agent.accesskeys.AccessKeysResolver;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.Tool;
import com.torronix.nullability.Nullable;
import com.torronix.scan.agent.network.http.proxy.ProxyDetection;
import com.torronix.scan.agent.network.http.proxy.ProxySettings;
import com.torronix.scan.agent.serialization.scan.registry.EventRegistry;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.PreviousBuildHandler;
import com.torronix.scan.plugin.internal.accesskey.provision.AccessKeyProvisioner;
import com.torronix.scan.plugin.internal.collect.system.PublicHostnameHolder;
import com.torronix.scan.plugin.internal.collect.system.SystemInfo;
import com.torronix.scan.plugin.internal.config.publish.DefaultPublishArbiter;
import com.torronix.scan.plugin.internal.config.publish.PublishArbiter;
import com.torronix.scan.plugin.internal.dump.DefaultDumpController;
import com.torronix.scan.plugin.internal.dump.DumpController;
import com.torronix.scan.plugin.internal.dump.DumpPreviousBuildHandler;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.event.spool.EventStreamSpooler;
import com.torronix.scan.plugin.internal.event.spool.SpoolShutdown;
import com.torronix.scan.plugin.internal.event.store.DefaultEventStore;
import com.torronix.scan.plugin.internal.event.store.EventStore;
import com.torronix.scan.plugin.internal.event.time.Timestamp;
import com.torronix.scan.plugin.internal.logging.ConsoleLoggingController;
import com.torronix.scan.plugin.internal.logging.DefaultFeedbackReporter;
import com.torronix.scan.plugin.internal.logging.FeedbackReporter;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.logging.LoggingLevel;
import com.torronix.scan.plugin.internal.logging.NoOpLoggingController;
import com.torronix.scan.plugin.internal.operation.OperationListenerRef;
import com.torronix.scan.plugin.internal.publish.PublishController;
import com.torronix.scan.plugin.internal.publish.PublishControllerFactory;
import com.torronix.scan.plugin.internal.publish.PublishingPreviousBuildHandler;
import com.torronix.scan.plugin.internal.session.userconfig.UserConfig;
import com.torronix.scan.plugin.internal.startup.StartupEvents;
import com.torronix.scan.plugin.internal.transport.DefaultTransport;
import com.torronix.scan.plugin.internal.worker.DefaultWorker;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.Optional;

import org.gradle.StartParameter;
import org.gradle.api.Plugin;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.logging.text.StyledTextOutputFactory;

/**
 * Holds the state kept across plugin applications and starts the build scan for a build when it is enabled.
 */
public final class PluginSession implements Serializable {

    /**
     * Name of the system property that overrides the Gradle config's enabled flag; any value
     * present wins, and only a value that Boolean.parseBoolean reads as true turns capture on.
     */
    public static final String forceTaskExecutingProperty = "com.torronix.scan.force-task-executing";

    /**
     * Static, so one resolver is shared by every session and is not part of the serialized form.
     */
    private static final AccessKeysResolver accessKeyGenerator = new AccessKeysResolver();

    /**
     * Carries the phase holder, user config state, directories and tool version that every Build
     * created by start reads and updates.
     */
    private final PersistentState persistentState;

    /**
     * Passed unchanged into each Build that createBuild creates.
     */
    private final boolean multiApplication;

    /**
     * @see #getBuildScan()
     */
    @Nullable
    private transient BuildScanSession buildScan;

    /**
     * Only records its arguments; no build scan exists until start is called.
     */
    public PluginSession(
        BuildAgentToolVersion buildAgentToolVersion,
        PluginFacade pluginFacade,
        File gradleHomeDir,
        File gradleUserHomeDir,
        File rootDir,
        boolean isMultiApplication
    ) {
        this.multiApplication = isMultiApplication;
        this.persistentState = new PersistentState(
            buildAgentToolVersion,
            pluginFacade,
            gradleHomeDir,
            gradleUserHomeDir,
            rootDir
        );
    }

    /**
     * Returns the session from the latest start, or null if start has not run, capture was off, or
     * start threw.
     */
    @Nullable
    public BuildScanSession getBuildScan() {
        return buildScan;
    }

    /**
     * Returns the new session and also keeps it for getBuildScan; each call replaces the previous
     * one, so a caller must not rely on an earlier session after calling again.
     */
    public Optional<BuildScanSession> start(GradleProvidedConfig gradleProvidedConfig, GradleProvidedServices gradleProvidedServices, GradleProvidedBuildState gradleProvidedBuildState) {
        // Capture off: drop any earlier session so getBuildScan cannot hand out a stale one.
        if (!isTaskExecutionForced(gradleProvidedConfig)) {
            buildScan = null;
            return Optional.empty();
        }

        PhaseHolder.Phase state = persistentState.phaseHolder.get();
        // A session still in the initial phase keeps it; any other phase becomes TASK_EXECUTION,
        // which finishBuild checks before scheduling completion.
        if (state != PhaseHolder.Phase.INITIAL) {
            persistentState.phaseHolder.set(PhaseHolder.Phase.TASK_EXECUTION);
        }

        StartParameter startParameter = gradleProvidedBuildState.getStartParameter();
        Logger logger = Logging.getLogger(persistentState.pluginFacade.pluginClass);

        LoggingController loggingController = createLoggingController(
            logger,
            persistentState.pluginFacade.pluginClass,
            startParameter,
            gradleProvidedServices.getStyledTextOutputFactory()
        );
        // Worker and spooler are created before the try block so the catch can shut both down if
        // wiring fails.
        DefaultWorker worker = new DefaultWorker();
        EventStreamSpooler spooler = EventStreamSpooler.create(persistentState.buildAgentToolVersion, persistentState.globalDir, loggingController);
        try {
            Build build = createBuild(
                persistentState,
                gradleProvidedConfig,
                gradleProvidedServices,
                gradleProvidedBuildState,
                logger,
                loggingController,
                spooler,
                worker
            );
            // The registered listener goes into the session, and the ref is kept in
            // BuildScanState.
            OperationListenerRef operationListenerRef = OperationListeners.register(build);
            buildScan = new BuildScanSession(
                build,
                operationListenerRef.getListener(),
                new BuildScanState(build, operationListenerRef)
            );

            // Runs after buildScan is assigned; if it throws, the catch below clears the field
            // again.
            finishBuild(build);

            return Optional.of(buildScan);
        } catch (RuntimeException | Error e) {
            // A failure leaves no half-built session visible, stops the worker and spooler, and
            // rethrows the original error; checked exceptions cannot occur here, so
            // RuntimeException and Error cover every case.
            buildScan = null;
            SpoolShutdown.shutdown(worker, spooler);
            throw e;
        }
    }

    /**
     * Property set: its parsed value decides, so "true" enables and "yes" or "1" disable; property
     * absent: gradleProvidedConfig.isEnabled() decides.
     */
    private static boolean isTaskExecutionForced(GradleProvidedConfig gradleProvidedConfig) {
        String forcePropertyValue = Instrumented.systemProperty(forceTaskExecutingProperty, "com.torronix.scan.plugin.internal.o.n");
        if (forcePropertyValue == null) {
            return gradleProvidedConfig.isEnabled();
        }
        return Boolean.parseBoolean(forcePropertyValue);
    }

    /**
     * Order matters: startup events are emitted before user configuration is applied, and
     * completion is scheduled last, with the same timestamp that configure received.
     */
    private static void finishBuild(Build build) {
        Timestamp timestamp = build.clock.now();

        StartupEvents.emit(build.eventEmitter, build.buildEnvironment);

        build.userConfig.configure(timestamp);

        // Completion callbacks are scheduled only in the task execution phase, so a session still
        // in the initial phase skips both the flush and the scheduling.
        if (build.persistentState.phaseHolder.get() == PhaseHolder.Phase.TASK_EXECUTION) {
            // An optional flush that pushes the events spooled so far out before completion is
            // scheduled.
            if (build.persistentState.flushOnCompletion) {
                build.eventStreamSpooler.flush();
            }

            build.completion.schedule(
                timestamp.getTime(),
                build.userConfig.getCompletionCallbacks(),
                build.worker
            );
        }
    }

    /**
     * Builds every collaborator for one run from the persistent state and the Gradle-provided
     * objects; the spooler and worker come from start so it can release them on failure.
     */
    private Build createBuild(
        PersistentState persistent,
        GradleProvidedConfig gradleProvidedConfig,
        GradleProvidedServices gradleProvidedServices,
        GradleProvidedBuildState gradleProvidedBuildState,
        Logger logger,
        LoggingController loggingController,
        EventStreamSpooler eventStreamSpooler,
        Worker worker
    ) {
        StartParameter startParameter = gradleProvidedBuildState.getStartParameter();

        // hide stack traces from user when they're not asked for
        FeedbackReporter feedbackReporter = new DefaultFeedbackReporter(
            logger,
            !startParameter.getShowStacktrace().name().equals("INTERNAL_EXCEPTIONS")
        );

        // Events go to the spooler, and EventRegistry::lookup supplies the lookup function the
        // sink uses.
        EventSink eventSink = new EventSink(eventStreamSpooler, EventRegistry::lookup);
        UserConfig userConfig = new UserConfig(
            persistent.userConfigState,
            persistent.phaseHolder,
            feedbackReporter,
            loggingController,
            gradleProvidedServices.getUserInputHandler(),
            eventSink,
            worker
        );

        SystemInfo systemInfo = SystemInfo.create();

        // Proxy settings are detected from system properties and added to both the enterprise and
        // the scans configuration, so both use the same proxies.
        List<ProxySettings> proxies = ProxyDetection.detect(systemInfo::getSystemProperty);
        proxies.forEach(userConfig.getEnterpriseConfig()::addProxy);
        proxies.forEach(userConfig.getScansConfig()::addProxy);

        AccessKeys accessKeys = createAccessKeys(persistent);

        PublicHostnameHolder publicHostnameHolder = PublicHostnameHolder.forTool(Tool.GRADLE);
        DumpController dumpController = new DefaultDumpController(
            persistent.rootDir,
            loggingController,
            persistent.buildAgentToolVersion
        );
        // The data directory is supplied through a lambda, so the store reads persistent.dataDir
        // when it needs it rather than at construction.
        EventStore store = new DefaultEventStore(
            () -> persistent.dataDir,
            persistent.buildAgentToolVersion.toolVersion,
            gradleProvidedBuildState.getBuildId(),
            loggingController
        );
        PublishController publishController = createPublishController(
            persistent.buildAgentToolVersion,
            persistent.dataDir,
            accessKeys,
            loggingController,
            userConfig,
            new File(persistent.globalDir, "upload-failure.log")
        );
        PublishArbiter publishArbiter = createPublishArbiter(
            gradleProvidedConfig,
            userConfig,
            accessKeys,
            loggingController,
            startParameter.isOffline()
        );
        AccessKeyProvisioner accessKeyProvisioner = new AccessKeyProvisioner(
            feedbackReporter,
            userConfig.getEnterpriseConfig(),
            persistent.buildAgentToolVersion,
            persistent.gradleUserHomeDir,
            systemInfo,
            publicHostnameHolder
        );

        // Dump mode is on whenever the scan.dump key is present, whatever its value, including an
        // empty one.
        boolean dumpMode = Instrumented.systemProperties("com.torronix.scan.plugin.internal.o.n").containsKey("scan.dump");
        PreviousBuildHandler previousBuildHandler = createPreviousBuildHandler(
            loggingController,
            userConfig,
            dumpController,
            store,
            publishController,
            startParameter.isOffline(),
            dumpMode
        );

        return new Build(
            persistent,
            gradleProvidedBuildState,
            userConfig,
            worker,
            systemInfo,
            previousBuildHandler,
            accessKeyProvisioner,
            publishArbiter,
            publishController,
            publicHostnameHolder,
            store,
            dumpController,
            loggingController,
            eventStreamSpooler,
            eventSink,
            dumpMode,
            feedbackReporter,
            startParameter,
            multiApplication
        );

    }

    /**
     * Dump mode stores previous builds through the dump controller and ignores the publish
     * controller, publishing policy and offline flag; otherwise previous builds are published,
     * subject to offline mode.
     */
    private static PreviousBuildHandler createPreviousBuildHandler(LoggingController loggingController, UserConfig userConfig, DumpController dumpController, EventStore store, PublishController publishController, boolean offline, boolean dumpMode) {
        return dumpMode
            ? new DumpPreviousBuildHandler(store, dumpController)
            : new PublishingPreviousBuildHandler(store, userConfig.getEnterpriseConfig(), publishController, loggingController, userConfig.getPublishingPolicy(), offline);
    }

    /**
     * NONE logs nothing; both console levels share one factory and differ only in the progress
     * bar, which only ALL turns on; the default branch throws if LoggingLevel gains a value not
     * handled here.
     */
    private static LoggingController createLoggingController(Logger logger, Class<? extends Plugin<?>> pluginClass, StartParameter startParameter, StyledTextOutputFactory styledTextOutputFactory) {
        LoggingLevel level = LoggingLevel.from(startParameter);
        switch (level) {
            case NONE:
                return new NoOpLoggingController();
            case ALL_EXCEPT_ERRORS:
                return createConsoleLoggingController(logger, styledTextOutputFactory, pluginClass, false);
            case ALL:
                return createConsoleLoggingController(logger, styledTextOutputFactory, pluginClass, true);
            default:
                throw new IllegalStateException("unhandled logging level: " + level);
        }
    }

    private static ConsoleLoggingController createConsoleLoggingController(Logger logger, StyledTextOutputFactory styledTextOutputFactory, Class<? extends Plugin<?>> pluginClass, boolean enableProgressBar) {
        return new ConsoleLoggingController(logger, pluginClass, styledTextOutputFactory, enableProgressBar);
    }

    /**
     * Builds the publish controller with callbacks that read user config lazily, so settings
     * changed after creation still take effect.
     */
    private static PublishController createPublishController(
        BuildAgentToolVersion buildAgentToolVersion,
        File dataDir,
        AccessKeys accessKeys,
        LoggingController logger,
        UserConfig userConfig,
        File globalUploadFailureLog
    ) {
        // Background upload is checked through a supplier on each use, and each published scan is
        // wrapped as a PublishedBuildScan and fired to the user's listeners.
        return PublishControllerFactory.create(
            dataDir,
            globalUploadFailureLog,
            accessKeys,
            logger,
            buildAgentToolVersion,
            new DefaultTransport(),
            () -> userConfig.getBackgroundUploadSettings().enabled,
            userConfig.getUploadFailureHandler()::handle,
            publishedBuildScan -> userConfig.getBuildScanPublishedListeners().fire(new PublishedBuildScan() {
                // The adapter holds no copy of its own; each getter delegates to the published
                // record.
                @Override
                public String getBuildScanId() {
                    return publishedBuildScan.id();
                }

                @Override
                public URI getBuildScanUri() {
                    return publishedBuildScan.uri();
                }
            })
        );
    }

    /**
     * Order: the requested decision comes from the scan mode, then offline and disabled flags are
     * applied on top.
     */
    private static PublishArbiter createPublishArbiter(GradleProvidedConfig gradleProvidedConfig, UserConfig userConfig, AccessKeys accessKeys, LoggingController loggingController, boolean offline) {
        PublishArbiter publishArbiter = new DefaultPublishArbiter(
            accessKeys,
            userConfig.getEnterpriseConfig(),
            userConfig.getTermsOfServiceHandler(),
            loggingController
        );

        // NONE maps to UNSPECIFIED, REQUESTED to YES and SUPPRESSED to NO; there is no default
        // branch, so any other mode leaves the arbiter's request untouched.
        switch (gradleProvidedConfig.getScanMode()) {
            case NONE:
                publishArbiter.setRequested(PublishArbiter.Decision.UNSPECIFIED);
                break;
            case REQUESTED:
                publishArbiter.setRequested(PublishArbiter.Decision.YES);
                break;
            case SUPPRESSED:
                publishArbiter.setRequested(PublishArbiter.Decision.NO);
                break;
        }

        if (offline) {
            publishArbiter.markOffline();
        }

        // Uses the same property-or-config check as start, reading the system property again at
        // this point.
        if (!isTaskExecutionForced(gradleProvidedConfig)) {
            publishArbiter.disable();
        }

        return publishArbiter;
    }

    /**
     * Keys are resolved from an environment value together with the Gradle user home directory.
     */
    private static AccessKeys createAccessKeys(PersistentState persistent) {
        return accessKeyGenerator.resolve(
            Instrumented.getenv("com.torronix.scan.plugin.internal.o.n"),
            persistent.gradleUserHomeDir
        );
    }
}
