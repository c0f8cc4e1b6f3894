/*
 * Builds and starts the per-build scan machinery. The constructor keeps directories and plugin
 * details in a PersistentBuildState that outlives each start. start then wires loggers, an event
 * spooler, a worker, user configuration, an access key, an event store, a publish controller and a
 * publish arbiter into one BuildState. After the wiring, start registers operation listeners and
 * runs finishBuild to initialize hooks, record configuration and notify enablement, then returns a
 * BuildScanHandle. A system property decides once per start whether events are dumped locally or
 * published. If any unchecked failure occurs after the spooler exists, the spooler and worker are
 * cleaned up before the exception propagates.
 */
package com.torronix.scan.plugin.internal.session;

import com.torronix.scan.buildagent.model.BuildAgentToolVersion;
import com.torronix.scan.buildagent.model.BuildToolType;
import com.torronix.scan.eventmodel.VersionedEventTypeGradle;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.BuildHandler;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.SystemProxyReader;
import com.torronix.scan.plugin.internal.access.provision.AccessKeyProvisioner;
import com.torronix.scan.plugin.internal.api.publish.PublishArbiter;
import com.torronix.scan.plugin.internal.api.publish.PublishArbiterImpl;
import com.torronix.scan.plugin.internal.capture.system.PublicHostnameHolder;
import com.torronix.scan.plugin.internal.capture.system.SystemInfo;
import com.torronix.scan.plugin.internal.console.FeedbackReporter;
import com.torronix.scan.plugin.internal.console.FeedbackReporterImpl;
import com.torronix.scan.plugin.internal.console.LoggingController;
import com.torronix.scan.plugin.internal.console.LoggingLevel;
import com.torronix.scan.plugin.internal.console.NoOpLoggingController;
import com.torronix.scan.plugin.internal.console.PluginLogger;
import com.torronix.scan.plugin.internal.dump.DumpController;
import com.torronix.scan.plugin.internal.dump.DumpControllerApi;
import com.torronix.scan.plugin.internal.dump.DumpHandler;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.clock.Timestamp;
import com.torronix.scan.plugin.internal.events.spool.EventStreamSpooler;
import com.torronix.scan.plugin.internal.events.spool.SpoolerCleanup;
import com.torronix.scan.plugin.internal.events.store.BuildEventStore;
import com.torronix.scan.plugin.internal.events.store.EventStore;
import com.torronix.scan.plugin.internal.operation.OperationListenerReference;
import com.torronix.scan.plugin.internal.session.config.UserConfig;
import com.torronix.scan.plugin.internal.upload.PublishController;
import com.torronix.scan.plugin.internal.upload.PublishControllerFactory;
import com.torronix.scan.plugin.internal.upload.PublishHandler;
import com.torronix.scan.plugin.internal.worker.Worker;
import com.torronix.scan.plugin.internal.worker.WorkerHandle;

import java.io.File;
import java.io.Serializable;
import java.net.URI;

import org.gradle.StartParameter;
import org.gradle.api.Plugin;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.logging.text.StyledTextOutputFactory;

public final class BuildScanSession implements Serializable {
    private final PersistentBuildState sessionContext;

    /**
     * Static, so one loader serves every BuildScanSession instance; loadAccessKey uses it on each
     * start.
     */
    private static final com.torronix.enterprise.agent.accesskey.AccessKeyLoader accessKeyLoader = new com.torronix.enterprise.agent.accesskey.AccessKeyLoader();

    /**
     * Only captures these inputs into PersistentBuildState; no Gradle services are touched until
     * start is called.
     */
    public BuildScanSession(
        final BuildAgentToolVersion buildAgent,
        final PluginFacade pluginFacade,
        final File gradleHome,
        final File gradleUserHome,
        //noinspection TypeMayBeWeakened
        final File rootProjectDirectory
    ) {
        this.sessionContext = new PersistentBuildState(buildAgent, pluginFacade, gradleHome, gradleUserHome, rootProjectDirectory);
    }

    /**
     * The returned handle carries the BuildState, the registered operation listener and a
     * BuildFinishedHandler that receives both the state and the listener holder.
     */
    public BuildScanHandle start(
        final GradleProvidedConfig gradleConfig,
        final GradleProvidedServices gradleServices,
        final GradleProvidedBuildState gradleState
    ) {
        // Any state other than INITIAL is moved to TASK_EXECUTION, while INITIAL is kept as it is.
        // finishBuild dispatches enablement only in TASK_EXECUTION, so a session still in INITIAL
        // skips that notification.
        if (sessionContext.session.getState() != Session.State.INITIAL) {
            sessionContext.session.setState(Session.State.TASK_EXECUTION);
        }

        final StartParameter startParameter = gradleState.getStartParameter();
        // The logger is named after the plugin class, and the controller's behaviour follows the
        // logging level read from the start parameter.
        final Logger logger = Logging.getLogger(sessionContext.pluginFacade.pluginClass);
        final LoggingController loggingController = createLoggingController(logger, sessionContext.pluginFacade.pluginClass, startParameter, gradleServices.getStyledTextOutputFactory());

        // The worker and spooler are created outside the try so that the catch block can reach
        // both for cleanup.
        final WorkerHandle worker = new WorkerHandle();

        // Spools events under the session's scan directory; the logging controller is passed
        // through a supplier rather than directly.
        final EventStreamSpooler spooler = EventStreamSpooler.create(
            sessionContext.scanDir,
            () -> loggingController
        );
        try {
            final BuildState buildState = createBuild(
                sessionContext,
                gradleConfig,
                gradleServices,
                gradleState,
                logger,
                loggingController,
                spooler,
                worker
            );

            // Registration happens after the BuildState is complete and before finishBuild. The
            // holder is kept both for the handle and for the BuildFinishedHandler.
            OperationListenerReference listenerHolder = OperationListeners.register(buildState);
            finishBuild(buildState);

            return new BuildScanHandle(buildState, listenerHolder.get(), new BuildFinishedHandler(buildState, listenerHolder));
        } catch (RuntimeException | Error e) {
            SpoolerCleanup.cleanUp(worker, spooler);
            throw e;
        }
    }

    /**
     * Takes one timestamp and uses it for both the recorded configuration and the enablement
     * event, so both carry the same instant. Hook initialization runs before the configuration is
     * recorded.
     */
    private static void finishBuild(BuildState buildState) {
        Timestamp buildEndTime = buildState.clock.now();

        com.torronix.scan.plugin.internal.init.BuildInitializer.initialize(buildState.buildHooks, buildState.hookRegistry);
        buildState.config.record(buildEndTime);
        if (buildState.persistentState.session.getState() == Session.State.TASK_EXECUTION) {
            // A resumed session runs its resume handler first; enablement is dispatched on the
            // worker afterwards.
            if (buildState.persistentState.resumed) {
                buildState.resumeHandler.resume();
            }
            buildState.enablementNotifier.dispatch(
                buildEndTime.toEventTimestamp(),
                buildState.config.getEnablementSetting(),
                buildState.worker
            );
        }
    }

    /**
     * Assembles the collaborators in dependency order. User config needs the event sink and
     * worker, the publish controller and arbiter need the access key and user config, and the
     * build handler needs the store and controller.
     */
    private static BuildState createBuild(
        PersistentBuildState sessionContext,
        GradleProvidedConfig gradleConfig,
        GradleProvidedServices gradleServices,
        GradleProvidedBuildState gradleState,
        Logger logger,
        LoggingController loggingController,
        EventStreamSpooler spooler,
        Worker worker
    ) {

        StartParameter startParameter = gradleState.getStartParameter();
        // The flag is false for Gradle's default stacktrace mode INTERNAL_EXCEPTIONS and true for
        // any other mode, such as ALWAYS (--stacktrace) or ALWAYS_FULL (--full-stacktrace).
        FeedbackReporter feedbackReporter = new FeedbackReporterImpl(logger, !startParameter.getShowStacktrace().name().equals("INTERNAL_EXCEPTIONS"));

        // The sink writes to the spooler and resolves each event data class to its versioned
        // Gradle event type through forEventDataClass.
        EventSink eventSink = new EventSink(spooler, VersionedEventTypeGradle::forEventDataClass);

        UserConfig userConfig = new UserConfig(
            sessionContext.buildSessionState,
            sessionContext.session,
            feedbackReporter,
            loggingController,
            gradleServices.getUserInputHandler(),
            eventSink,
            worker
        );

        SystemInfo systemInfo = SystemInfo.current();
        // Proxy settings read from the system are appended one by one to the user's server
        // configuration.
        SystemProxyReader.read(systemInfo).forEach(userConfig.getServerConfig()::add);

        // Throws when the key cannot be loaded, which aborts start and triggers the spooler and
        // worker cleanup.
        com.torronix.enterprise.agent.accesskey.AccessKeys accessKey = loadAccessKey(sessionContext);

        PublicHostnameHolder publicHostnameHolder = PublicHostnameHolder.create(BuildToolType.GRADLE);

        DumpControllerApi dumpController = new DumpController(
            sessionContext.dumpDir,
            loggingController,
            sessionContext.buildAgentToolVersion
        );

        EventStore eventStore = new BuildEventStore(
            sessionContext.dataDir,
            sessionContext.buildAgentToolVersion.version,
            gradleState.getBuildInvocationId(),
            () -> loggingController
        );

        // Upload failures are logged to upload-failure.log inside the scan directory, while
        // publish state lives in the data directory.
        PublishController publishController = createPublishController(
            sessionContext.buildAgentToolVersion, sessionContext.dataDir, accessKey, loggingController,
            userConfig, new File(sessionContext.scanDir, "upload-failure.log")
        );

        // The offline flag comes from Gradle's --offline start parameter.
        PublishArbiter publishArbiter = createPublishArbiter(gradleConfig, userConfig, accessKey, startParameter.isOffline());

        AccessKeyProvisioner accessKeyProvisioner = new AccessKeyProvisioner(
            feedbackReporter,
            userConfig.getServerConfig(),
            sessionContext.buildAgentToolVersion,
            sessionContext.accessKeyDir,
            systemInfo,
            publicHostnameHolder
        );

        // Dump mode is on whenever a scan.dump system property exists, whatever its value. It
        // selects the build handler below and is also stored in the BuildState.
        boolean dumpMode = Instrumented.systemProperties("com.torronix.scan.plugin.internal.n.k").containsKey("scan.dump");
        BuildHandler buildHandler = createBuildHandler(loggingController, userConfig, dumpController, eventStore, publishController, startParameter.isOffline(), dumpMode);

        return new BuildState(
            sessionContext,
            gradleState, userConfig, worker, systemInfo, buildHandler,
            accessKeyProvisioner, publishArbiter, publishController, publicHostnameHolder, eventStore, dumpController, loggingController,
            spooler, eventSink, dumpMode, feedbackReporter, startParameter
        );
    }

    /**
     * Exactly one handler is built. In dump mode the handler gets only the event store and the
     * dump controller; otherwise the publish handler gets the server config, publish options and
     * offline flag as well.
     */
    private static BuildHandler createBuildHandler(
        LoggingController loggingController,
        UserConfig userConfig,
        DumpControllerApi dumpController,
        EventStore eventStore,
        PublishController publishController,
        boolean offlineMode,
        boolean dumpMode
    ) {
        if (dumpMode) {
            return new DumpHandler(eventStore, dumpController);
        } else {
            return new PublishHandler(
                eventStore,
                userConfig.getServerConfig(),
                publishController,
                loggingController,
                userConfig.getPublishOptions(),
                offlineMode
            );
        }
    }

    /**
     * NONE yields a controller that does nothing. The other two levels yield a PluginLogger and
     * differ only in whether additional error feedback is displayed. A level without a case fails
     * fast with IllegalStateException.
     */
    private static LoggingController createLoggingController(
        Logger logger,
        Class<? extends Plugin<?>> pluginType,
        StartParameter startParameter, StyledTextOutputFactory sharedOutputFactory) {
        LoggingLevel loggingLevel = LoggingLevel.from(startParameter);
        switch (loggingLevel) {
            case NONE:
                return new NoOpLoggingController();
            case ALL_EXCEPT_ERRORS:
                return createLoggingControllerFor(logger, sharedOutputFactory, pluginType, false);
            case ALL:
                return createLoggingControllerFor(logger, sharedOutputFactory, pluginType, true);
            default:
                throw new IllegalStateException("unhandled logging level: " + loggingLevel);
        }
    }

    private static PluginLogger createLoggingControllerFor(
        Logger logger,
        StyledTextOutputFactory sharedOutputFactory,
        Class<? extends Plugin<?>> pluginType,
        boolean displayAdditionalErrorFeedback
    ) {
        return new PluginLogger(logger, pluginType, sharedOutputFactory, displayAdditionalErrorFeedback);
    }

    private static PublishController createPublishController(
        BuildAgentToolVersion buildAgentToolVersion,
        File publishStateDirectory,
        com.torronix.enterprise.agent.accesskey.AccessKeys accessKey,
        LoggingController loggingController,
        UserConfig userConfig,
        @SuppressWarnings("TypeMayBeWeakened") File publishingFailureLog
    ) {
        // The enablement lambda reads userConfig each time it is called, so it sees later changes
        // to enablement. Each published scan is wrapped in an adapter that exposes its id and URI
        // to the user's published callbacks.
        return PublishControllerFactory.create(
            publishStateDirectory,
            publishingFailureLog,
            accessKey,
            loggingController,
            buildAgentToolVersion,
            new com.torronix.scan.plugin.internal.http.PublishHttpClient(),
            () -> userConfig.getEnablement().enabled,
            userConfig.getPublishFailureHandler()::handle,
            buildScan -> userConfig.getPublishedCallbacks().invoke(new PublishedBuildScan() {
                @Override
                public String getBuildScanId() {
                    return buildScan.buildScanId();
                }

                @Override
                public URI getBuildScanUri() {
                    return buildScan.buildScanUri();
                }
            })
        );
    }

    /**
     * Combines the Gradle build scan request with the offline and publishing flags. Example: a
     * REQUESTED scan on an offline run ends with request YES and is also marked offline; the
     * arbiter decides how those combine.
     */
    private static PublishArbiter createPublishArbiter(
        GradleProvidedConfig gradleConfig,
        UserConfig userConfig,
        com.torronix.enterprise.agent.accesskey.AccessKeys accessKey,
        boolean isOfflineRun
    ) {
        PublishArbiter publishArbiter = new PublishArbiterImpl(
            accessKey,
            userConfig.getServerConfig(),
            userConfig.getPublishConditions()
        );
        // There is no default case, so a request value outside these three leaves the arbiter's
        // request as it was.
        switch (gradleConfig.getBuildScanRequest()) {
            case NONE:
                publishArbiter.setRequest(PublishArbiter.Request.UNSPECIFIED);
                break;
            case REQUESTED:
                publishArbiter.setRequest(PublishArbiter.Request.YES);
                break;
            case SUPPRESSED:
                publishArbiter.setRequest(PublishArbiter.Request.NO);
                break;
        }

        if (isOfflineRun) {
            publishArbiter.markOffline();
        }

        // Applied regardless of the request and offline flags, so a SUPPRESSED request with
        // publishing disabled gets both NO and the disabled mark.
        if (!gradleConfig.isPublishingEnabled()) {
            publishArbiter.markDisabled();
        }

        return publishArbiter;
    }

    /**
     * System.getenv returns null when the variable is unset, and that null is passed on together
     * with the access key directory. A failed result becomes an exception that names both sources.
     */
    private static com.torronix.enterprise.agent.accesskey.AccessKeys loadAccessKey(PersistentBuildState sessionContext) {
        String accessKeyEnvVar = System.getenv("GRADLE_ENTERPRISE_ACCESS_KEY");
        com.torronix.enterprise.agent.accesskey.AccessKeyLoadResults.Result accessKeyLoaderResult = accessKeyLoader.load(
            accessKeyEnvVar,
            sessionContext.accessKeyDir
        );
        if (accessKeyLoaderResult.isFailure()) {
            throw accessKeyLoaderResult.getFailure().toException("GRADLE_ENTERPRISE_ACCESS_KEY", sessionContext.accessKeyDir);
        }
        return accessKeyLoaderResult.getAccessKeys();
    }
}
