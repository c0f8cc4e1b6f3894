/*
 * Sets up build-scan capture for a Gradle build and returns the extension that build scripts
 * configure. createExtension loads access keys, builds the shared callback registries, the server
 * holder and the publish arbiter, and then takes one of two paths. For a top-level build whose
 * check-in allows capture, it creates a worker, clock, spooler and event sink, attaches the
 * build-operation recorders, and registers per-project extensions and tasks. It also registers a
 * build-finished handler that stops listening, fires callbacks, records end-of-build events and
 * then publishes or dumps the spooled data. Every other build gets an extension with no user-data
 * capture and a null clock, plus the provision task, and only a lifecycle notification when the
 * build finishes.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.agent.accesskeys.AccessKeyLoader;
import com.torronix.enterprise.agent.accesskeys.AccessKeys;
import com.torronix.enterprise.agent.accesskeys.loading.AccessKeysLoadResult;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.GradleEnterpriseExtensionImpl;
import com.torronix.scan.buildagent.version.AgentVersion;
import com.torronix.scan.buildagent.version.BuildAgentToolVersion;
import com.torronix.scan.buildagent.version.GradleVersion;
import com.torronix.scan.eventmodel.UserLink_1_0;
import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.accesskey.provision.AccessKeyProvisionExtension;
import com.torronix.scan.plugin.internal.api.AccessKeyPublishArbiter;
import com.torronix.scan.plugin.internal.api.BackgroundExecController;
import com.torronix.scan.plugin.internal.api.BuildFinishedActionRegistry;
import com.torronix.scan.plugin.internal.api.BuildScanExtensionImpl;
import com.torronix.scan.plugin.internal.api.BuildScanServerHandle;
import com.torronix.scan.plugin.internal.api.DefaultExtensionConfig;
import com.torronix.scan.plugin.internal.api.ErrorActionRegistry;
import com.torronix.scan.plugin.internal.api.ExtensionConfig;
import com.torronix.scan.plugin.internal.api.LifecycleController;
import com.torronix.scan.plugin.internal.api.MutableBuildScanServer;
import com.torronix.scan.plugin.internal.api.PublishArbiter;
import com.torronix.scan.plugin.internal.api.PublishedActionRegistry;
import com.torronix.scan.plugin.internal.api.TermsOfServiceAgreement;
import com.torronix.scan.plugin.internal.capture.BuildFinishedEvents;
import com.torronix.scan.plugin.internal.capture.compile.CompileJavaDataStore;
import com.torronix.scan.plugin.internal.capture.compile.CompileJavaEvents;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationEvents;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationResolutionSummary;
import com.torronix.scan.plugin.internal.capture.configuration.store.ConfigurationResolutionDataStore;
import com.torronix.scan.plugin.internal.capture.console.ConsoleEvents;
import com.torronix.scan.plugin.internal.capture.console.ConsoleOutputEvents;
import com.torronix.scan.plugin.internal.capture.daemon.DaemonScanEvents;
import com.torronix.scan.plugin.internal.capture.daemon.DaemonScanInfoService;
import com.torronix.scan.plugin.internal.capture.deprecation.DeprecatedUsageEvents;
import com.torronix.scan.plugin.internal.capture.deprecation.DeprecatedUsageTraceDataStore;
import com.torronix.scan.plugin.internal.capture.environment.EnvironmentEvents;
import com.torronix.scan.plugin.internal.capture.errors.ExceptionEvents;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.failure.FailureEvents;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefEvents;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.listener.ListenerEvents;
import com.torronix.scan.plugin.internal.capture.log.LogEvents;
import com.torronix.scan.plugin.internal.capture.memory.MemoryMonitor;
import com.torronix.scan.plugin.internal.capture.problem.ProblemEvents;
import com.torronix.scan.plugin.internal.capture.process.ProcessEvents;
import com.torronix.scan.plugin.internal.capture.publish.PublishEvents;
import com.torronix.scan.plugin.internal.capture.report.ReportEvents;
import com.torronix.scan.plugin.internal.capture.system.PublicHostnameHolder;
import com.torronix.scan.plugin.internal.capture.system.SystemInfoEvents;
import com.torronix.scan.plugin.internal.capture.system.SystemPropertyCapturer;
import com.torronix.scan.plugin.internal.capture.system.SystemPropertyReader;
import com.torronix.scan.plugin.internal.capture.task.TaskFinishEvents;
import com.torronix.scan.plugin.internal.capture.task.TaskIdentity;
import com.torronix.scan.plugin.internal.capture.task.TaskStartEvents;
import com.torronix.scan.plugin.internal.capture.task.inputs.CaptureSwitch;
import com.torronix.scan.plugin.internal.capture.task.inputs.CaptureSwitchFactory;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeContext;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeContextEvents;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeTaskEvents;
import com.torronix.scan.plugin.internal.capture.usercode.plugin.PluginEvents;
import com.torronix.scan.plugin.internal.capture.usercode.plugin.metadata.PluginMetadataExtractor;
import com.torronix.scan.plugin.internal.capture.usercode.script.UserCodeBuildEvents;
import com.torronix.scan.plugin.internal.capture.usercode.script.UserCodeEvents;
import com.torronix.scan.plugin.internal.capture.userdata.DefaultUserDataExclusionTracker;
import com.torronix.scan.plugin.internal.capture.userdata.UserDataCapturer;
import com.torronix.scan.plugin.internal.capture.userdata.UserDataCapturers;
import com.torronix.scan.plugin.internal.capture.userdata.UserDataExclusionTracker;
import com.torronix.scan.plugin.internal.checkin.CheckInClient;
import com.torronix.scan.plugin.internal.checkin.CheckInResult;
import com.torronix.scan.plugin.internal.dump.DefaultDumpController;
import com.torronix.scan.plugin.internal.dump.DumpController;
import com.torronix.scan.plugin.internal.dump.DumpPreviousBuildHandler;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.SpoolingEventSink;
import com.torronix.scan.plugin.internal.events.clock.EventClock;
import com.torronix.scan.plugin.internal.events.clock.EventTimestamp;
import com.torronix.scan.plugin.internal.events.clock.SystemEventClock;
import com.torronix.scan.plugin.internal.events.spool.EventSpooling;
import com.torronix.scan.plugin.internal.events.spool.EventStreamSpooler;
import com.torronix.scan.plugin.internal.events.spool.SpoolingHandle;
import com.torronix.scan.plugin.internal.events.store.EventStore;
import com.torronix.scan.plugin.internal.events.store.FileEventStore;
import com.torronix.scan.plugin.internal.identity.TaskIdStore;
import com.torronix.scan.plugin.internal.identity.TaskIdStoreFactory;
import com.torronix.scan.plugin.internal.lifecycle.BuildFinishedRegistrar;
import com.torronix.scan.plugin.internal.logging.BuildLogger;
import com.torronix.scan.plugin.internal.logging.GradleBuildLogger;
import com.torronix.scan.plugin.internal.logging.QuietBuildLogger;
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion;
import com.torronix.scan.plugin.internal.obfuscation.ObfuscatorRegistry;
import com.torronix.scan.plugin.internal.operations.OperationListening;
import com.torronix.scan.plugin.internal.publish.AuthenticatedPublishController;
import com.torronix.scan.plugin.internal.publish.PreviousBuildPublisher;
import com.torronix.scan.plugin.internal.publish.PreviousBuildTask;
import com.torronix.scan.plugin.internal.publish.ProvisionTask;
import com.torronix.scan.plugin.internal.publish.PublishController;
import com.torronix.scan.plugin.internal.publish.PublishControllerFactory;
import com.torronix.scan.plugin.internal.request.DefaultRequestFactory;
import com.torronix.scan.plugin.internal.enablement.CheckInState;
import com.torronix.scan.plugin.internal.scanrequest.ScanPropertyChecker;
import com.torronix.scan.plugin.internal.worker.AsyncWorker;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.gradle.BuildAdapter;
import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.execution.TaskExecutionGraph;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.specs.Specs;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.scan.time.BuildScanBuildStartedTime;
import org.gradle.internal.scan.time.BuildScanClock;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class BuildScanPluginSetup {

    public static final String BUILD_SCAN_PUBLISH_PREVIOUS_TASK = "buildScanPublishPrevious";
    /**
     * Root-project path of the publish-previous task, ":buildScanPublishPrevious". The task-graph
     * listener matches this exact path, so a task with the same name in a subproject does not
     * trigger it.
     */
    private static final String BUILD_SCAN_PUBLISH_PREVIOUS_TASK_PATH = ":" + BUILD_SCAN_PUBLISH_PREVIOUS_TASK;

    private static final String PROVISION_ACCESS_KEY_TASK = "provisionGradleEnterpriseAccessKey";
    /**
     * Root-project path, ":provisionGradleEnterpriseAccessKey". The task-graph listener in the
     * capturing branch checks for it in the same way as the publish-previous path.
     */
    public static final String PROVISION_ACCESS_KEY_TASK_PATH = ":" + PROVISION_ACCESS_KEY_TASK;

    /**
     * Read from the command-line system properties in configureProjectExtension. The value "false"
     * disables task input file capture, and any other value enables it.
     */
    public static final String CAPTURE_TASK_INPUT_FILES_PROPERTY = "scan.capture-task-input-files";
    /**
     * When Instrumented.getBoolean reports this property as true, attachCapturers throws a
     * synthetic Error, which exercises the catch path in attachCapturersSafely.
     */
    private static final String TRIGGER_ATTACH_CAPTURERS_ERROR_PROPERTY = "scan.trigger-attach-capturers-error";
    /**
     * Mode string passed unchanged to PublishControllerFactory.create by the publish controller
     * supplier.
     */
    private static final String IN_MODE = "in";

    /**
     * One static loader shared by every call to loadAccessKeys.
     */
    private static final AccessKeyLoader accessKeysLoader = new AccessKeyLoader();
    /**
     * Resolved against the Gradle user home directory, not the project, so the same keys file
     * serves every build run by that user.
     */
    public static final String ACCESS_KEYS_FILE_PATH = "enterprise/keys.properties";

    private BuildScanPluginSetup() {
    }

    /**
     * Returns the extension built by createLifecycleExtension in either branch.
     * projectConfigApplicator is given a serializable per-project action and decides when that
     * action runs for each project. An access-key load failure throws before anything else is
     * created.
     */
    public static GradleEnterpriseExtension createExtension(
        BuildAgentToolVersion buildAgentToolVersion,
        Gradle gradle,
        File rootDir,
        PluginDescriptor pluginFacade,
        Consumer<? super Action<Project>> projectConfigApplicator
    ) {
        TestExceptionInjector.printTestExceptionIfEnabled();

        File accessKeysFile = new File(gradle.getGradleUserHomeDir(), ACCESS_KEYS_FILE_PATH);
        // Fails fast: loadAccessKeys throws on a load failure, so no registry, listener or task is
        // created for a build with a broken key source.
        AccessKeys accessKeys = loadAccessKeys(accessKeysFile);
        MessageLogger feedbackReporter = GradlePluginLogger.forGradle(gradle);
        BuildLogger logger = createBuildLogger(gradle);

        // The three action registries and the replacement-function registry all report through the
        // same feedbackReporter, so their problems appear in one place.
        BuildFinishedActionRegistry<BuildResult> buildFinishedActions =
            new BuildFinishedActionRegistry<>(feedbackReporter, true);
        PublishedActionRegistry<PublishedBuildScan> buildScanPublishedActions =
            new PublishedActionRegistry<>(feedbackReporter, true);
        ErrorActionRegistry buildScanErrorActions = new ErrorActionRegistry(feedbackReporter, true);
        TermsOfServiceAgreement termsOfServiceAgreement =
            TermsOfServiceAgreement.create(gradle, logger);
        // The factory lambda receives three collections and returns a configuration object whose
        // methods append each supplied function to the matching collection. Calling username twice
        // therefore keeps both functions rather than replacing the first.
        ObfuscatorRegistry<BuildScanDataObfuscation> obfuscators =
            new ObfuscatorRegistry<>(
                feedbackReporter,
                true,
                (usernameObfuscators, hostnameObfuscators, ipAddressObfuscators) ->
                    new BuildScanDataObfuscation() {
                        @Override
                        public void username(
                            Function<? super String, ? extends String> obfuscator
                        ) {
                            usernameObfuscators.add(obfuscator);
                        }

                        @Override
                        public void hostname(
                            Function<? super String, ? extends String> obfuscator
                        ) {
                            hostnameObfuscators.add(obfuscator);
                        }

                        @Override
                        public void ipAddresses(
                            Function<? super List<InetAddress>, ? extends List<String>> obfuscator
                        ) {
                            ipAddressObfuscators.add(obfuscator);
                        }
                    });
        // Shared server holder. Proxies are registered on it here, the arbiter is built over it,
        // and the publish controller supplier reads getServer() each time it runs, so a server set
        // later through the extension is still seen at publish time.
        MutableBuildScanServer mutableBuildScanServer = new MutableBuildScanServer();
        PublishArbiter publishArbiter = new AccessKeyPublishArbiter(accessKeys, mutableBuildScanServer);
        BackgroundExecController backgroundExecController = new BackgroundExecController();

        // Nested builds have a parent Gradle, so they keep a null check-in result and recording
        // false, and fall into the else branch without contacting the server.
        CheckInResult checkInResult = null;
        boolean recording = false;
        SystemPropertyReader systemInfo = SystemPropertyReader.fromSystem();
        // Each proxy read from the system properties is registered on the server holder before any
        // check-in or publish can use it.
        ProxySettingsReader.readProxies(systemInfo).forEach(mutableBuildScanServer::register);
        PublicHostnameHolder publicHostnameHolder = PublicHostnameHolder.create(buildAgentToolVersion);
        boolean isTopLevelBuild = gradle.getParent() == null;
        if (isTopLevelBuild) {
            // Check-in happens only for top-level builds, and its outcome alone decides whether
            // this build records data.
            checkInResult = CheckInClient.checkIn(gradle, buildAgentToolVersion.buildAgentVersion);
            recording = shouldCaptureBuild(checkInResult, feedbackReporter);
        }

        if (isTopLevelBuild && recording) {
            // Converts the check-in outcome into an enable or disable call on the arbiter.
            // applyScanRequest leaves the arbiter untouched for any other state.
            CheckInState scanRequest = CheckInState.fromCheckInResult(checkInResult);
            ScanPropertyChecker.reportDeprecatedScanProperty(gradle, feedbackReporter);
            applyScanRequest(scanRequest, publishArbiter);
            Worker worker = new AsyncWorker();
            // Event times come from Gradle's own BuildScanClock service, the same time base as the
            // build start time that registerBuildStartCapture converts with eventClock.at.
            BuildScanClock timeProvider = ServiceLookup.findService(gradle, BuildScanClock.class);
            EventClock eventClock = new SystemEventClock(timeProvider::getCurrentTime);
            // Per-agent-version directory under the Gradle user home. The spooler and
            // FileEventStore both use it, so the publish-previous task reads what earlier builds
            // of the same agent version stored.
            File dataDir = buildScanDataDir(gradle, buildAgentToolVersion.buildAgentVersion);
            // The logger is passed as a supplier, so the spooler and store obtain it only when
            // they need it.
            EventStreamSpooler eventStreamSpooler =
                EventStreamSpooler.create(dataDir, () -> logger);
            EventSink eventSink = new SpoolingEventSink(eventStreamSpooler);

            MemoryMonitor<MemoryPoolSnapshot_1_0> memoryMonitor =
                MemoryMonitor.create(MemoryPoolSnapshot_1_0::new);

            FileRefFactory fileRefFactory = FileRefFactory.create(gradle, rootDir);

            UserDataExclusionTracker userDataExclusionTracker =
                new DefaultUserDataExclusionTracker(feedbackReporter);

            UserDataCapturer userDataCapturer =
                UserDataCapturers.create(
                    worker,
                    eventSink,
                    userDataExclusionTracker,
                    UserTag_1_0::new,
                    UserNamedValue_1_0::new,
                    UserLink_1_0::new);

            EventStore store = new FileEventStore(dataDir, () -> logger);

            DumpController dumpController =
                new DefaultDumpController(rootDir, logger, buildAgentToolVersion);

            // Builds a fresh controller on each call, wrapping the raw controller with the
            // terms-of-service agreement and the current server handle. It runs once in the
            // build-finished handler and again in PreviousBuildPublisher, and each call reads the
            // server holder at that moment.
            Supplier<PublishController> publishControllerSupplier =
                () -> {
                    BuildScanServerHandle buildScanServer = mutableBuildScanServer.getServer();
                    PublishController rawController =
                        PublishControllerFactory.create(
                            IN_MODE,
                            accessKeys,
                            logger,
                            buildScanServer,
                            buildAgentToolVersion,
                            new DefaultRequestFactory());
                    return new AuthenticatedPublishController(
                        rawController, termsOfServiceAgreement, buildScanServer, logger);
                };

            ExceptionDataStore exceptionDataStore = new ExceptionDataStore(fileRefFactory);

            // Same factory as the non-capturing branch, but with the real user-data capturer and a
            // non-null event clock.
            CreatedExtension createdExtension =
                createLifecycleExtension(
                    gradle,
                    feedbackReporter,
                    userDataCapturer,
                    obfuscators,
                    buildFinishedActions,
                    buildScanPublishedActions,
                    buildScanErrorActions,
                    termsOfServiceAgreement,
                    mutableBuildScanServer,
                    publishArbiter,
                    backgroundExecController,
                    eventClock);

            // Once the task graph is ready, asking for either the root publish-previous task or
            // the root provision task calls requestPublishPrevious on the arbiter.
            gradle.getTaskGraph()
                .addTaskExecutionGraphListener(
                    (TaskExecutionGraph taskExecutionGraph) -> {
                        if (taskExecutionGraph.hasTask(BUILD_SCAN_PUBLISH_PREVIOUS_TASK_PATH) ||taskExecutionGraph.hasTask(PROVISION_ACCESS_KEY_TASK_PATH)) {
                            publishArbiter.requestPublishPrevious();
                        }
                    });


            // These stores are filled by the recorders attached below and read again by the
            // build-finished handler when it writes the end-of-build events. The same instances
            // must reach both calls.
            PluginMetadataExtractor pluginMetadataExtractor = PluginMetadataExtractor.create(gradle, buildAgentToolVersion.gradleVersion);
            PluginVersionCollector buildScanPluginsTracker = new PluginVersionCollector(pluginFacade, pluginMetadataExtractor);
            ConfigurationResolutionDataStore configurationResolutionDataStore = new ConfigurationResolutionDataStore(exceptionDataStore, buildAgentToolVersion.gradleVersion);
            DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore =
                new DeprecatedUsageTraceDataStore(fileRefFactory);
            UserCodeContext userCodeContext = new UserCodeContext();
            CompileJavaDataStore compileJavaDataStore = new CompileJavaDataStore();
            // Stays null when attaching capturers fails. Both configureProjectExtension and the
            // build-finished handler check for null.
            OperationListening<CaptureSwitch> listening = null;
            // The finally block registers the build-finished handler even when
            // configureProjectExtension throws. Capture that has already started is still closed
            // and published, while the exception still propagates out of createExtension.
            try {
                listening = attachCapturersSafely(gradle, systemInfo, fileRefFactory, worker, eventSink, eventClock, userDataCapturer, exceptionDataStore, pluginMetadataExtractor, buildScanPluginsTracker, configurationResolutionDataStore, deprecatedUsageTraceDataStore, userCodeContext, compileJavaDataStore, buildAgentToolVersion.gradleVersion, publishArbiter);
                // A null switch is passed when listening failed, and the afterEvaluate hook then
                // skips updating task input capture.
                configureProjectExtension(projectConfigApplicator, worker, eventClock, systemInfo, publicHostnameHolder, createdExtension.lifecycleController, listening == null ? null : listening.captureSwitch(), store, dumpController, publishControllerSupplier, buildScanPublishedActions, createdExtension, mutableBuildScanServer, feedbackReporter, buildAgentToolVersion, accessKeysFile);
            } finally {
                registerBuildFinishedHandler(gradle, feedbackReporter, worker, eventSink, eventClock, eventStreamSpooler, store, systemInfo, publicHostnameHolder, memoryMonitor, userDataExclusionTracker, obfuscators, buildFinishedActions, buildScanPublishedActions, buildScanErrorActions, dumpController, publishControllerSupplier, publishArbiter, createdExtension.lifecycleController, buildScanPluginsTracker, configurationResolutionDataStore, logger, exceptionDataStore, deprecatedUsageTraceDataStore, userCodeContext, compileJavaDataStore, listening);
            }
            return createdExtension.extension;
        } else {
            // Non-capturing path: UserDataCapturer.NONE and a null clock mean the extension
            // accepts configuration but records nothing.
            CreatedExtension createdExtension =
                createLifecycleExtension(
                    gradle,
                    feedbackReporter,
                    UserDataCapturer.NONE,
                    obfuscators,
                    buildFinishedActions,
                    buildScanPublishedActions,
                    buildScanErrorActions,
                    termsOfServiceAgreement,
                    mutableBuildScanServer,
                    publishArbiter,
                    backgroundExecController,
                    null);

            // No publish-previous task is registered on this path, only the extensions and the
            // provision task, so keys can still be provisioned without capture.
            projectConfigApplicator.accept(
                (Action<Project> & Serializable)
                    (Project project) -> {
                        registerExtensions(project, createdExtension);
                        registerProvisionTask(project, mutableBuildScanServer, feedbackReporter, buildAgentToolVersion, accessKeysFile, systemInfo, publicHostnameHolder);
                    });

            // The only end-of-build work here is the lifecycle notification: no events, spooling
            // or publishing.
            gradle.addBuildListener(
                new BuildAdapter() {
                    @Override
                    public void buildFinished(org.gradle.BuildResult result) {
                        createdExtension.lifecycleController.onBuildFinished();
                    }
                });


            return createdExtension.extension;
        }
    }

    /**
     * The environment variable value, possibly null, and the keys file both go to the loader. A
     * reported failure becomes an exception naming the variable and the file; otherwise the loaded
     * keys are returned.
     */
    private static AccessKeys loadAccessKeys(File file) {
        String inlineAccessKey = System.getenv("GRADLE_ENTERPRISE_ACCESS_KEY");
        AccessKeysLoadResult ak = accessKeysLoader.load(inlineAccessKey, file);
        if (ak.hasFailure()) throw ak.failure().toException("GRADLE_ENTERPRISE_ACCESS_KEY", file);
        return ak.accessKeys();
    }

    /**
     * Hands each project a serializable action that registers the extensions, the provision task
     * and the publish-previous task. Each project also gets an afterEvaluate hook that forwards
     * the task-input capture setting to the switch. After handing this over, it applies the
     * command-line system property to the same setting.
     */
    private static void configureProjectExtension(
        Consumer<? super Action<Project>> projectConfigApplicator,
        Worker worker,
        EventClock eventClock,
        SystemPropertyReader systemInfo,
        PublicHostnameHolder publicHostnameHolder,
        LifecycleController extensionController,
        @Nullable CaptureSwitch captureTaskInputFilesSwitch,
        EventStore store,
        DumpController dumpController,
        Supplier<PublishController> publishControllerSupplier,
        PublishedActionRegistry<PublishedBuildScan> buildScanPublishedActions,
        CreatedExtension createdExtension,
        MutableBuildScanServer mutableBuildScanServer, MessageLogger feedbackReporter,
        BuildAgentToolVersion buildAgentToolVersion, File accessKeysFile
    ) {
        // The intersection cast makes the lambda object implement Serializable as well as
        // Action<Project>.
        projectConfigApplicator.accept(
            (Action<Project> & Serializable)
                (Project project) -> {
                    registerExtensions(project, createdExtension);
                    registerProvisionTask(project, mutableBuildScanServer, feedbackReporter, buildAgentToolVersion, accessKeysFile, systemInfo, publicHostnameHolder);
                    registerPreviousBuildTask(project, store, dumpController, publishControllerSupplier, buildScanPublishedActions);
                    project.afterEvaluate(
                        (Action<Project> & Serializable)
                            ignore -> {
                                // The controller is notified first, then the timestamp is taken on
                                // the evaluating thread. The switch event therefore carries the
                                // evaluation time even though the worker applies it later.
                                extensionController.onAfterEvaluate();
                                EventTimestamp timestamp = eventClock.now();
                                // The setting is read at evaluation time, not at setup time, so
                                // calls made through the extension in build scripts and the system
                                // property below are both taken into account.
                                ExtensionConfig.CaptureSetting setting =
                                    extensionController.taskInputCapture.captureSetting();
                                // Null when attachCapturers failed or returned no switch; no work
                                // is submitted then.
                                if (captureTaskInputFilesSwitch != null) {
                                    worker.submit(
                                        () -> {
                                            // UNSPECIFIED disables, so task input files are
                                            // captured only when the setting was explicitly
                                            // enabled. With several projects, every project's
                                            // afterEvaluate submits its own enable or disable
                                            // call.
                                            switch (setting) {
                                                case UNSPECIFIED:
                                                case DISABLED_BY_API:
                                                case DISABLED_BY_ENV:
                                                    captureTaskInputFilesSwitch.disable(timestamp);
                                                    break;
                                                case ENABLED_BY_API:
                                                case ENABLED_BY_ENV:
                                                    captureTaskInputFilesSwitch.enable(timestamp);
                                                    break;
                                            }
                                        });
                                }
                            });
                });

        // Only properties given with -D on the command line reach here through the reader built
        // from the system. A value of "false" disables; "true" or any other text enables.
        Properties systemProperties = systemInfo.getProperties();
        if (systemProperties.containsKey(CAPTURE_TASK_INPUT_FILES_PROPERTY)) {
            String value = systemProperties.getProperty(CAPTURE_TASK_INPUT_FILES_PROPERTY);
            if (value.equals("false")) {
                extensionController.taskInputCapture.disableByApi();
            } else {
                extensionController.taskInputCapture.enableByApi();
            }
        }
    }

    /**
     * The same extension objects are added to every project, under "buildScan" and
     * "gradleEnterprise", so configuring either one on any project changes the single shared
     * configuration.
     */
    private static void registerExtensions(Project project, CreatedExtension e) {
        project.getExtensions().add(BuildScanExtension.class, "buildScan", e.extension.getBuildScan());
        project.getExtensions().add(GradleEnterpriseExtension.class, "gradleEnterprise", e.extension);
    }

    /**
     * Combines the running Gradle version with this agent's own version into the value that other
     * setup code branches on.
     */
    public static BuildAgentToolVersion agentVersionOf(Gradle gradle) {
        return BuildAgentToolVersion.of(GradleVersion.of(gradle.getGradleVersion()), AgentVersion.of(CurrentBuildAgentVersion.get()));
    }

    /**
     * Builds the config over the shared registries, wraps it in a LifecycleController, and lets
     * Gradle's ObjectFactory instantiate both extension classes. eventClock is null on the
     * non-capturing path. The returned pair keeps the controller so later hooks can drive it.
     */
    private static CreatedExtension createLifecycleExtension(
        Gradle gradle,
        MessageLogger feedbackReporter,
        UserDataCapturer userDataCapturer,
        ObfuscatorRegistry<BuildScanDataObfuscation> obfuscators,
        BuildFinishedActionRegistry<BuildResult> buildFinishedActions,
        PublishedActionRegistry<PublishedBuildScan> buildScanPublishedActions,
        ErrorActionRegistry buildScanErrorActions,
        TermsOfServiceAgreement termsOfServiceAgreement,
        MutableBuildScanServer buildScanServer,
        PublishArbiter publishArbiter,
        BackgroundExecController backgroundExecController,
        EventClock eventClock
    ) {
        ExtensionConfig rawExtension =
            new DefaultExtensionConfig(
                userDataCapturer,
                obfuscators.getObfuscators(),
                buildFinishedActions,
                buildScanPublishedActions,
                buildScanErrorActions,
                termsOfServiceAgreement,
                buildScanServer,
                publishArbiter,
                backgroundExecController,
                eventClock);

        LifecycleController lifecycleController =
            new LifecycleController(rawExtension, feedbackReporter, backgroundExecController);

        ObjectFactory objectFactory = ServiceLookup.findService(gradle, ObjectFactory.class);
        // The controller's config, not rawExtension, is passed to the build-scan extension, so
        // calls through the extension go through the controller.
        BuildScanExtension buildScanExtension =
            objectFactory.newInstance(
                BuildScanExtensionImpl.class, lifecycleController.config);
        // The constructor argument is passed as an explicit array for the varargs parameter of
        // newInstance.
        GradleEnterpriseExtension gradleEnterpriseExtension =
            objectFactory.newInstance(
                GradleEnterpriseExtensionImpl.class, new Object[] {buildScanExtension});
        return new CreatedExtension(lifecycleController, gradleEnterpriseExtension);
    }

    /**
     * -Dscan.quiet or the QUIET log level selects the silent logger. Otherwise the status bar is
     * shown unless -Dscan.quiet.error was given. Only the presence of these properties counts, not
     * their values.
     */
    private static BuildLogger createBuildLogger(Gradle gradle) {
        if (hasSystemProperty("scan.quiet", gradle) || isQuietLogLevel(gradle)) {
            return new QuietBuildLogger();
        }
        boolean showStatusBar = !hasSystemProperty("scan.quiet.error", gradle);
        return new GradleBuildLogger(gradle, showStatusBar);
    }

    private static boolean isQuietLogLevel(Gradle gradle) {
        return gradle.getStartParameter().getLogLevel().equals(LogLevel.QUIET);
    }

    /**
     * Checks run in a fixed order. A rejected check-in returns false with no message, an
     * unsupported-build message is warned and returns false, and VCS mappings warn and return
     * false. Only an accepted check-in with neither of these enables capture.
     */
    private static boolean shouldCaptureBuild(CheckInResult checkInResult, MessageLogger feedbackReporter) {
        if (!checkInResult.isAccepted()) {
            return false;
        } else {
            String unsupportedMessage = checkInResult.getUnsupportedMessage();
            if (unsupportedMessage != null) {
                feedbackReporter.warn(unsupportedMessage);
                return false;
            } else if (hasVcsMappings(checkInResult)) {
                feedbackReporter.warn("Build scan data will not be captured due to this build containing VCS mappings.");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Only ENABLED and DISABLED change the arbiter; any other state leaves its current setting in
     * place.
     */
    private static void applyScanRequest(CheckInState scanRequest, PublishArbiter publishArbiter) {
        switch (scanRequest) {
            case ENABLED: publishArbiter.enable(); break;
            case DISABLED: publishArbiter.disable(); break;
        }
    }

    private static boolean hasVcsMappings(CheckInResult checkInResult) {
        return checkInResult.hasVcsMappings();
    }

    /**
     * Gives a path such as <user home>/build-scan-data/<directory name of agent version>, so
     * different agent versions never share spool or store files.
     */
    private static File buildScanDataDir(Gradle gradle, AgentVersion buildAgentVersion) {
        return new File(gradle.getGradleUserHomeDir(), "build-scan-data" + File.separator + buildAgentVersion.getAgentVersion().asDirectoryName());
    }

    /**
     * Any Throwable from build-start registration or capturer attachment is passed to
     * worker.recordError instead of propagating, and null is returned in that case. System
     * properties are still captured as user data after either outcome.
     */
    private static OperationListening<CaptureSwitch> attachCapturersSafely(
        Gradle gradle, SystemPropertyReader systemInfo, FileRefFactory fileRefFactory,
        Worker worker, EventSink eventSink, EventClock eventClock,
        UserDataCapturer userDataCapturer, ExceptionDataStore exceptionDataStore,
        PluginMetadataExtractor pluginMetadataExtractor, PluginVersionCollector buildScanPluginsTracker,
        ConfigurationResolutionDataStore configurationResolutionDataStore,
        DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore,
        UserCodeContext userCodeContext, CompileJavaDataStore compileJavaDataStore,
        GradleVersion gradleVersion, PublishArbiter publishArbiter
    ) {
        OperationListening<CaptureSwitch> listening = null;
        try {
            registerBuildStartCapture(worker, eventClock, eventSink, systemInfo, fileRefFactory, gradle);
            listening = attachCapturers(worker, eventSink, eventClock, gradle, fileRefFactory, pluginMetadataExtractor, buildScanPluginsTracker, configurationResolutionDataStore, exceptionDataStore, deprecatedUsageTraceDataStore, userCodeContext, compileJavaDataStore, gradleVersion, publishArbiter);
        } catch (Throwable e) {
            worker.recordError(e);
        }
        // Runs outside the try block, so system properties are recorded even when attaching the
        // capturers failed.
        SystemPropertyCapturer.capture(systemInfo.getProperties(), userDataCapturer, eventClock.now());

        return listening;
    }

    /**
     * Looks up Gradle's recorded build start time and converts it once with eventClock.at. The
     * daemon, system, file-reference and environment records then share that single start
     * timestamp. The recording itself runs on the worker, not on the calling thread.
     */
    private static void registerBuildStartCapture(
        Worker worker, EventClock eventClock, EventSink eventSink, SystemPropertyReader systemInfo,
        FileRefFactory fileRefFactory, Gradle gradle
    ) {
        DaemonScanInfoService daemonScanInfoService = DaemonScanInfoService.create(gradle);
        BuildScanBuildStartedTime buildScanBuildStartedTime =
            ServiceLookup.findService(gradle, BuildScanBuildStartedTime.class);
        long buildStartedTime = buildScanBuildStartedTime.getBuildStartedTime();
        EventTimestamp buildStartTime = eventClock.at(buildStartedTime);
        worker.submit(
            () -> {
                DaemonScanEvents.record(worker, eventSink, eventClock, buildStartTime, daemonScanInfoService);
                SystemInfoEvents.record(eventSink, buildStartTime, gradle, systemInfo, daemonScanInfoService);
                FileRefEvents.record(eventSink, buildStartTime, fileRefFactory.getFileRefs());
                EnvironmentEvents.record(eventSink, buildStartTime, gradle);
            });
    }

    /**
     * Starts build-operation listening and, inside the callback, subscribes every recorder to the
     * same operations and event sink. The callback returns the task-input capture switch, which
     * becomes listening.captureSwitch(). Setting the trigger property throws before listening
     * starts.
     */
    private static OperationListening<CaptureSwitch> attachCapturers(
        Worker worker,
        EventSink eventSink,
        EventClock eventClock,
        Gradle gradle,
        FileRefFactory fileRefFactory,

        PluginMetadataExtractor pluginMetadataExtractor,
        PluginVersionCollector buildScanPluginsTracker,

        ConfigurationResolutionDataStore configurationResolutionDataStore,
        ExceptionDataStore exceptionDataStore,
        DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore,
        UserCodeContext userCodeContext,
        CompileJavaDataStore compileJavaDataStore,
        GradleVersion gradleVersion,
        PublishArbiter publishArbiter
    ) {
        if (Instrumented.getBoolean(TRIGGER_ATTACH_CAPTURERS_ERROR_PROPERTY, "com.torronix.scan.plugin.internal.a")) {
            throw new Error("Synthetic attach capturers error.");
        }
        return OperationListening.start(
            worker,
            eventClock,
            gradle,
            gradleVersion,
            operations -> {
                // One store instance is shared by task start and task finish recording, so both
                // look identities up in the same place.
                TaskIdStore<TaskIdentity> taskIdStore = createTaskIdStore();

                ProcessEvents.record(eventSink, operations, fileRefFactory);
                PublishEvents.record(eventSink, operations, publishArbiter);
                LogEvents.record(eventSink, operations);

                ExceptionEvents.record(eventSink, operations, exceptionDataStore);
                TaskStartEvents.record(eventSink, operations, taskIdStore, gradleVersion);
                TaskFinishEvents.record(eventSink, operations, taskIdStore, gradleVersion);

                CompileJavaEvents.record(eventSink, operations, compileJavaDataStore, gradleVersion);

                // Created from the same operations as the recorders. It is returned to the caller
                // and driven by the afterEvaluate hook in configureProjectExtension.
                CaptureSwitch captureTaskInputFilesSwitch =
                    CaptureSwitchFactory.create(eventSink, operations, fileRefFactory);

                ReportEvents.record(eventSink, operations, exceptionDataStore);
                FailureEvents.record(eventSink, operations, exceptionDataStore);
                ListenerEvents.record(eventSink, operations);
                PluginEvents.record(eventSink, operations, pluginMetadataExtractor, buildScanPluginsTracker, userCodeContext);

                UserCodeEvents.record(eventSink, operations, userCodeContext, fileRefFactory);
                UserCodeContextEvents.record(eventSink, operations, userCodeContext);
                UserCodeTaskEvents.record(operations, userCodeContext, gradleVersion);
                ProblemEvents.record(eventSink, operations, exceptionDataStore);
                ConfigurationEvents.record(eventSink, operations, configurationResolutionDataStore, fileRefFactory);

                ConsoleEvents.record(eventSink, operations);
                ConsoleOutputEvents.record(eventSink, operations, exceptionDataStore);
                DeprecatedUsageEvents.record(eventSink, operations, deprecatedUsageTraceDataStore);

                UserCodeBuildEvents.record(eventSink, operations);

                return captureTaskInputFilesSwitch;
            });
    }

    private static TaskIdStore<TaskIdentity> createTaskIdStore() {
        return TaskIdStoreFactory.create();
    }

    /**
     * Registers one serializable action for the end of the build. Listening is closed, user
     * callbacks and the lifecycle are notified, exclusion warnings and end-of-build events are
     * written on the worker, and then the spooled stream is published or dumped. listening is null
     * when capturer attachment failed.
     */
    private static void registerBuildFinishedHandler(
        Gradle gradle,
        MessageLogger feedbackReporter,
        Worker worker,
        EventSink eventSink,
        EventClock eventClock,
        EventStreamSpooler eventStreamSpooler,
        EventStore store,
        SystemPropertyReader systemInfo,
        PublicHostnameHolder publicHostnameHolder,
        MemoryMonitor<MemoryPoolSnapshot_1_0> memoryMonitor,
        UserDataExclusionTracker userDataExclusionTracker,
        ObfuscatorRegistry<BuildScanDataObfuscation> obfuscators,
        BuildFinishedActionRegistry<BuildResult> buildFinishedActions,
        PublishedActionRegistry<PublishedBuildScan> buildScanPublishedActions,
        ErrorActionRegistry buildScanErrorActions,
        DumpController dumpController,
        Supplier<PublishController> publishControllerSupplier,
        PublishArbiter publishArbiter,
        LifecycleController extensionController,
        PluginVersionCollector buildScanPluginsTracker,
        ConfigurationResolutionDataStore configurationResolutionDataStore,
        BuildLogger logger,
        ExceptionDataStore exceptionDataStore, DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore,
        UserCodeContext userCodeContext,
        CompileJavaDataStore compileJavaDataStore,
        @Nullable OperationListening<CaptureSwitch> listening) {

        BuildFinishedRegistrar.register(
            gradle,
            (Action<BuildResult> & Serializable)
                result -> {
                    // Listening is closed before any callback or end-of-build record, so
                    // build-operation capture ends first.
                    if (listening != null) {
                        listening.close();
                    }

                    // User build-finished callbacks fire before the lifecycle controller hears
                    // about the end of the build.
                    buildFinishedActions.fire(result);
                    extensionController.onBuildFinished();

                    // runAndWait blocks until the work is done, so these warnings appear before
                    // publishing starts. Excluded user data is reported only when the arbiter will
                    // not allow publishing.
                    worker.runAndWait(
                        () -> {
                            warnOnMultiplePluginVersions(buildScanPluginsTracker, feedbackReporter);
                            if (!publishArbiter.isPublishAllowed()) {
                                userDataExclusionTracker.reportExclusions();
                            }
                        });

                    // Taken once, so the configuration-resolution summary and the build-finished
                    // events carry the same end timestamp.
                    EventTimestamp endOfBuildTimestamp = eventClock.now();
                    worker.runAndWait(
                        () -> {
                            ConfigurationResolutionSummary.record(
                                eventSink, endOfBuildTimestamp, configurationResolutionDataStore);
                            BuildFinishedEvents.record(
                                eventSink,
                                endOfBuildTimestamp,
                                systemInfo,
                                publicHostnameHolder.resolve(feedbackReporter::warn),
                                obfuscators,
                                result,
                                memoryMonitor,
                                exceptionDataStore,
                                deprecatedUsageTraceDataStore,
                                userCodeContext.userCodeSnapshot, compileJavaDataStore);
                        });

                    // Created only after both runAndWait calls have returned, so the handle covers
                    // every event written above.
                    SpoolingHandle spooling =
                        EventSpooling.create(worker, eventStreamSpooler);

                    // -Dscan.dump selects dumping instead of publishing. The offline flag and
                    // whether the build failed are passed along. The controller is obtained from
                    // the supplier at this point, so it sees the server configuration as it stands
                    // at the end of the build. The final lambda adapts the returned scan to the
                    // PublishedBuildScan view given to published callbacks.
                    EventSpooling.publish(
                        hasSystemProperty("scan.dump", gradle),
                        feedbackReporter,
                        eventClock,
                        spooling,
                        store,
                        buildScanPublishedActions,
                        buildScanErrorActions,
                        dumpController,
                        publishControllerSupplier.get(),
                        publishArbiter,
                        logger,
                        gradle.getStartParameter().isOffline(),
                        result.getFailure() != null,
                        scan ->
                            new PublishedBuildScan() {
                                @Override
                                public String getBuildScanId() {
                                    return scan.getId();
                                }

                                @Override
                                public URI getBuildScanUri() {
                                    return scan.getUri();
                                }
                            });
                });
    }

    /**
     * The handler is chosen once per project at registration. With -Dscan.dump the task dumps the
     * stored data; otherwise it publishes it through a fresh controller and fires the published
     * callbacks. The handler is attached to the task as an extension named after the VoidCallback
     * class.
     */
    private static void registerPreviousBuildTask(
        Project project,
        EventStore store,
        DumpController dumpController,
        Supplier<PublishController> publishControllerSupplier,
        PublishedActionRegistry<PublishedBuildScan> buildScanPublishedActions) {
        VoidCallback previousBuildHandler = hasSystemProperty("scan.dump", project.getGradle())
            ? new DumpPreviousBuildHandler(store, dumpController)
            : new PreviousBuildPublisher(store, publishControllerSupplier, buildScanPublishedActions);
        TaskRegistrar.registerTask(
            project.getTasks(),
            BUILD_SCAN_PUBLISH_PREVIOUS_TASK,
            PreviousBuildTask.class,
            (Action<PreviousBuildTask> & Serializable)
                task -> {
                    task.setGroup("Gradle Enterprise");
                    task.setDescription("Publishes the data captured by the last build.");
                    // Never up to date, so the task runs every time it is requested.
                    task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
                    task.getExtensions().add(VoidCallback.class.getName(), previousBuildHandler);
                });
    }

    /**
     * Registers the provision task and attaches, as an extension named after its class, an
     * AccessKeyProvisionExtension carrying the server holder, reporter, versions, keys file,
     * system info and hostname holder.
     */
    private static void registerProvisionTask(Project project, MutableBuildScanServer buildScanServer,
                                              MessageLogger feedbackReporter, BuildAgentToolVersion buildAgentToolVersion, File keysFile, SystemPropertyReader systemInfo,
                                              PublicHostnameHolder publicHostnameHolder) {
        TaskRegistrar.registerTask(project.getTasks(), PROVISION_ACCESS_KEY_TASK, ProvisionTask.class,
            (Action<ProvisionTask> & Serializable) task -> {
                task.setGroup("Gradle Enterprise");
                task.setDescription("Provisions a new access key for this build environment.");
                // Never treated as up to date, so requesting the task always runs it.
                task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
                task.getExtensions().add(
                    AccessKeyProvisionExtension.class.getName(),
                    new AccessKeyProvisionExtension(feedbackReporter, buildScanServer, buildAgentToolVersion, keysFile, systemInfo, publicHostnameHolder));
            });
    }

    /**
     * Checks only -D arguments on the start parameter, and only their presence. For example,
     * -Dscan.dump=false still counts as set.
     */
    private static boolean hasSystemProperty(String propName, Gradle gradle) {
        return gradle.getStartParameter().getSystemPropertiesArgs().containsKey(propName);
    }

    /**
     * Warns only when more than one distinct version was recorded. For example, versions {a, b}
     * produce "[a, b]" in the message, joined in the set's iteration order. The message names
     * getFirstVersion as the version that captured the data.
     */
    private static void warnOnMultiplePluginVersions(
        PluginVersionCollector pluginApplicationRecorder, MessageLogger feedbackReporter) {
        Set<String> allVersions = pluginApplicationRecorder.getVersions();
        if (allVersions.size() > 1) {
            PluginDescriptor pluginFacade = pluginApplicationRecorder.pluginFacade;
            feedbackReporter.warn(
                TextUtil.joinLines(
                    new String[] {
                        "",
                        "WARNING: Several versions of the "
                            + pluginFacade.displayName
                            + " plugin were applied: ["
                            + TextUtil.join(allVersions, ", ")
                            + "].",
                        "The build scan data was captured by version ["
                            + pluginApplicationRecorder.getFirstVersion()
                            + "].",
                        "This is often caused by multiple init scripts and/or build scripts applying the plugin."}));
        }
    }

    /**
     * Pairs the controller with the extension it backs, so createExtension can return the
     * extension while the lifecycle hooks keep driving the controller.
     */
    private static final class CreatedExtension {
        private final LifecycleController lifecycleController;
        private final GradleEnterpriseExtension extension;

        private CreatedExtension(LifecycleController lifecycleController, GradleEnterpriseExtension extension) {
            this.lifecycleController = lifecycleController;
            this.extension = extension;
        }
    }
}
