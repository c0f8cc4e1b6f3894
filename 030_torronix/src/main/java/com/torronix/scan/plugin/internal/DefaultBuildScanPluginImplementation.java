/*
 * Sets up build scan capture for a Gradle build when applied to the root project. apply first
 * checks the target project, the lifecycle timing and the Gradle version, and returns early if a
 * plugin with the build scan plugin's class name is already applied. It then decides, through a
 * check-in, whether this top-level build may record. When recording, it creates a worker, an event
 * clock, a spooler-backed event sink and shared data stores. It then attaches capturers to build
 * operations, registers a publish-previous task, and registers a build-finished hook that emits
 * the final events and spools or publishes them. Nested builds and builds that may not record get
 * only the DSL extension, backed by a no-op user data capturer.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.agent.version.AgentVersion;
import com.torronix.scan.agent.version.BuildVersions;
import com.torronix.scan.agent.version.Version;
import com.torronix.scan.eventmodel.UserLink_1_0;
import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.UnsupportedGradleVersionException;
import com.torronix.scan.plugin.internal.api.BackgroundExecController;
import com.torronix.scan.plugin.internal.api.BuildFinishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanErrorActions;
import com.torronix.scan.plugin.internal.api.BuildScanExtensionController;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanServer;
import com.torronix.scan.plugin.internal.api.DefaultBuildScanExtension;
import com.torronix.scan.plugin.internal.api.DefaultPublishArbiter;
import com.torronix.scan.plugin.internal.api.DslBuildScanExtension;
import com.torronix.scan.plugin.internal.api.MutableBuildScanServer;
import com.torronix.scan.plugin.internal.api.PublishArbiter;
import com.torronix.scan.plugin.internal.api.RawBuildScanExtension;
import com.torronix.scan.plugin.internal.api.TermsOfServiceAgreement;
import com.torronix.scan.plugin.internal.capture.BuildFinishedEmitter;
import com.torronix.scan.plugin.internal.capture.artifact.ArtifactCapturer;
import com.torronix.scan.plugin.internal.capture.buildcache.BuildCacheCapturer;
import com.torronix.scan.plugin.internal.capture.buildcache.BuildCacheErrorCapturer;
import com.torronix.scan.plugin.internal.capture.buildlifecycle.BuildLifecycleCapturer;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationResolutionCapturer;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationResolutionDataStore;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationResolutionSummaryEmitter;
import com.torronix.scan.plugin.internal.capture.console.ConsoleOutputCapturer;
import com.torronix.scan.plugin.internal.capture.daemon.DaemonScanInfoService;
import com.torronix.scan.plugin.internal.capture.daemon.DaemonStateEmitter;
import com.torronix.scan.plugin.internal.capture.deprecation.DeprecatedUsageTraceDataStore;
import com.torronix.scan.plugin.internal.capture.deprecation.DeprecationCapturer;
import com.torronix.scan.plugin.internal.capture.evaluation.ProjectEvaluationCapturer;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefRootsEmitter;
import com.torronix.scan.plugin.internal.capture.javacompile.CompileJavaCapturer;
import com.torronix.scan.plugin.internal.capture.javacompile.CompileJavaDataStore;
import com.torronix.scan.plugin.internal.capture.memory.MemoryMonitor;
import com.torronix.scan.plugin.internal.capture.project.ProjectStructureCapturer;
import com.torronix.scan.plugin.internal.capture.request.BuildRequestEmitter;
import com.torronix.scan.plugin.internal.capture.resource.ResourceCapturer;
import com.torronix.scan.plugin.internal.capture.system.BuildEnvironmentEmitter;
import com.torronix.scan.plugin.internal.capture.system.SystemInfo;
import com.torronix.scan.plugin.internal.capture.system.SystemPropertyUserData;
import com.torronix.scan.plugin.internal.capture.task.TaskExecutionCapturer;
import com.torronix.scan.plugin.internal.capture.task.TaskGraphCapturer;
import com.torronix.scan.plugin.internal.capture.task.TaskId;
import com.torronix.scan.plugin.internal.capture.task.inputs.CaptureTaskInputFilesSwitch;
import com.torronix.scan.plugin.internal.capture.task.inputs.TaskInputFilesCapturer;
import com.torronix.scan.plugin.internal.capture.test.TestCapturer;
import com.torronix.scan.plugin.internal.capture.transform.TransformCapturer;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeContext;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeContextTracker;
import com.torronix.scan.plugin.internal.capture.usercode.UserCodeExecutionCapturer;
import com.torronix.scan.plugin.internal.capture.usercode.plugin.PluginApplicationCapturer;
import com.torronix.scan.plugin.internal.capture.usercode.plugin.metadata.PluginMetadataExtractor;
import com.torronix.scan.plugin.internal.capture.usercode.script.ScriptApplicationCapturer;
import com.torronix.scan.plugin.internal.capture.usercode.script.ScriptCompilationCapturer;
import com.torronix.scan.plugin.internal.capture.userdata.DefaultUserDataExclusionTracker;
import com.torronix.scan.plugin.internal.capture.userdata.UserDataCapturer;
import com.torronix.scan.plugin.internal.capture.userdata.UserDataCapturers;
import com.torronix.scan.plugin.internal.capture.userdata.UserDataExclusionTracker;
import com.torronix.scan.plugin.internal.checkin.CheckIn;
import com.torronix.scan.plugin.internal.checkin.CheckInResult;
import com.torronix.scan.plugin.internal.compat.GradleVersionRequirements;
import com.torronix.scan.plugin.internal.dump.DefaultDumpController;
import com.torronix.scan.plugin.internal.dump.DumpController;
import com.torronix.scan.plugin.internal.dump.DumpPreviousBuildHandler;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.event.SpoolingEventSink;
import com.torronix.scan.plugin.internal.event.spool.EventStreamSpooler;
import com.torronix.scan.plugin.internal.event.spool.SpoolFinisher;
import com.torronix.scan.plugin.internal.event.spool.SpoolingSession;
import com.torronix.scan.plugin.internal.event.store.DefaultSpoolStore;
import com.torronix.scan.plugin.internal.event.store.SpoolStore;
import com.torronix.scan.plugin.internal.event.time.DefaultEventClock;
import com.torronix.scan.plugin.internal.event.time.EventClock;
import com.torronix.scan.plugin.internal.event.time.Timestamp;
import com.torronix.scan.plugin.internal.id.IdStore;
import com.torronix.scan.plugin.internal.id.IdStores;
import com.torronix.scan.plugin.internal.lifecycle.BuildFinishedHooks;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.plugin.internal.logging.ConsoleBuildScanLogger;
import com.torronix.scan.plugin.internal.logging.QuietBuildScanLogger;
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion;
import com.torronix.scan.plugin.internal.obfuscation.ObfuscationConfigurationFactory;
import com.torronix.scan.plugin.internal.operations.BuildOperationListenerRegistration;
import com.torronix.scan.plugin.internal.publish.BuildScanPublishPreviousTask;
import com.torronix.scan.plugin.internal.publish.PublishController;
import com.torronix.scan.plugin.internal.publish.PublishControllers;
import com.torronix.scan.plugin.internal.publish.PublishPreviousBuildHandler;
import com.torronix.scan.plugin.internal.publish.TermsOfServiceAwarePublishController;
import com.torronix.scan.plugin.internal.request.ScanRequest;
import com.torronix.scan.plugin.internal.request.ScanRequestValidator;
import com.torronix.scan.plugin.internal.transport.DefaultTransport;
import com.torronix.scan.plugin.internal.worker.DefaultWorker;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.File;
import java.net.URI;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import org.gradle.BuildAdapter;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.specs.Specs;
import org.gradle.internal.scan.time.BuildScanBuildStartedTime;
import org.gradle.internal.scan.time.BuildScanClock;

/**
 * Holds no per-build state, only constants. Every collaborator is created inside apply and passed
 * down through the helpers as arguments, so one application never sees objects from another.
 */
public final class DefaultBuildScanPluginImplementation implements BuildScanPluginImplementation {

    /** DSL extension name. */
    public static final String BUILD_SCAN_EXTENSION_NAME = "buildScan";
    /** Internal task name. */
    public static final String BUILD_SCAN_PUBLISH_PREVIOUS_TASK_NAME = "buildScanPublishPrevious";
    /** System property name to turn capture of task input files on or off. */
    public static final String CAPTURE_TASK_INPUT_FILES_PROPERTY = "scan.capture-task-input-files";

    /**
     * Read with Boolean.getBoolean in attachCapturers, so only a JVM system property whose value
     * is "true", ignoring case, triggers the synthetic Error.
     */
    private static final String TRIGGER_ATTACH_CAPTURERS_ERROR_PROPERTY = "scan.trigger-attach-capturers-error";
    /**
     * Passed as the first argument to PublishControllers.create each time the publish controller
     * supplier is called.
     */
    private static final String INPUT_KEY = "in";

    /**
     * Runs the four checks before the already-applied test. A wrong target, a late application or
     * an unsupported Gradle version therefore throws even when another copy of the plugin is
     * already applied.
     */
    @Override
    public void apply(@Nonnull Project rootProject) {
        Gradle gradle = rootProject.getGradle();

        // A build with a parent Gradle is nested: it never checks in, records or publishes, and it
        // takes the else branch below.
        boolean topLevelBuild = gradle.getParent() == null;
        // Combines the running Gradle version with this agent's version; the pair drives the
        // version check, the data directory name and the dump controller.
        BuildVersions buildAgentVersion = BuildVersions.of(gradle.getGradleVersion(), CurrentBuildAgentVersion.get());

        PluginEnvironment.prepare();
        requireRootProject(rootProject);
        requireEarlyApply(rootProject);
        checkGradleVersionSupported(buildAgentVersion);

        // Returning here happens after validation but before any extension, task or listener is
        // registered, so the plugin already present keeps sole control.
        boolean alreadyApplied = hasBuildScanPluginApplied(rootProject);
        if (alreadyApplied) {
            // A build scan plugin has already been applied, so bail out early
            return;
        }

        // The reporter, logger and action containers are created before branching because both the
        // recording and the non-recording extension need them.
        ProblemReporter problemReporter = ProblemReporters.create(gradle);
        BuildScanLogger logger = createLogger(gradle);

        BuildFinishedActions<BuildResult> buildFinishedActions = new BuildFinishedActions<>(problemReporter, true);
        BuildScanPublishedActions<PublishedBuildScan> buildScanPublishedActions = new BuildScanPublishedActions<>(problemReporter, true);
        BuildScanErrorActions buildScanErrorActions = new BuildScanErrorActions(problemReporter, true);
        TermsOfServiceAgreement termsOfServiceAgreement = TermsOfServiceAgreement.create(gradle, logger);

        ObfuscationConfigurationFactory obfuscationConfigurationFactory = new ObfuscationConfigurationFactory(problemReporter);
        // The server holder starts empty and is filled through the extension during configuration;
        // the publish controller supplier reads it later.
        MutableBuildScanServer buildScanServer = new MutableBuildScanServer();
        PublishArbiter publishArbiter = new DefaultPublishArbiter();
        BackgroundExecController backgroundExecController = new BackgroundExecController();

        // Stays null for nested builds; isRecordingAllowed is only called with a result returned
        // by CheckIn.
        CheckInResult checkInResult = null;
        boolean recordingAllowed = false;

        if (topLevelBuild) {
            checkInResult = CheckIn.perform(gradle, buildAgentVersion.agentVersion);
            // For a top-level build, recording depends entirely on the check-in result; see
            // isRecordingAllowed for the order of its tests.
            recordingAllowed = isRecordingAllowed(checkInResult, problemReporter);
        }

        if (topLevelBuild && recordingAllowed) {
            ScanRequest scanRequest = ScanRequest.from(checkInResult);
            ScanRequestValidator.validate(gradle, problemReporter);
            // Only ENABLED and DISABLED change the arbiter; any other request value leaves it as
            // constructed.
            applyScanRequest(scanRequest, publishArbiter);
            Worker worker = new DefaultWorker();

            // Events are stamped from Gradle's own build scan clock service, through this event
            // clock.
            BuildScanClock timestampGen = GradleServices.get(gradle, BuildScanClock.class);
            EventClock clock = new DefaultEventClock(timestampGen::getCurrentTime);

            // The event spooler and the user data spool store both write under this one
            // per-version directory.
            File buildScanDataDir = getBuildScanDataDir(gradle, buildAgentVersion.agentVersion);

            EventStreamSpooler eventSpooler = EventStreamSpooler.create(buildScanDataDir, () -> logger);
            // All events during the build, and the final build-finished events, go through this
            // sink into the spooler created just above.
            EventSink buildStartedEventSink = new SpoolingEventSink(eventSpooler);
            // Memory sampling begins at plugin application; the monitor is only read again by
            // BuildFinishedEmitter at the end of the build.
            MemoryMonitor<MemoryPoolSnapshot_1_0> memoryPoolMonitor = MemoryMonitor.start(MemoryPoolSnapshot_1_0::new);
            SystemInfo systemNode = SystemInfo.create();
            FileRefFactory buildScanFileRefFactory = FileRefFactory.create(gradle);
            UserDataExclusionTracker userDataExclusionTracker = new DefaultUserDataExclusionTracker(problemReporter);
            // User tags, values and links from the extension are sent to the same sink as captured
            // events, and the exclusion tracker records what was left out.
            UserDataCapturer userDataCapturer = UserDataCapturers.create(worker, buildStartedEventSink, userDataExclusionTracker, UserTag_1_0::new, UserNamedValue_1_0::new, UserLink_1_0::new);
            SpoolStore userDataSpooler = new DefaultSpoolStore(buildScanDataDir, () -> logger);
            // Rooted at the root project directory; used both by the dump path at build end and by
            // the publish-previous task in dump mode.
            DumpController previousBuildHandler = new DefaultDumpController(rootProject.getRootDir(), logger, buildAgentVersion);

            // Lazy: buildScanServer is read only when get() is called, at build finish or by the
            // publish-previous handler. A server configured through the extension during
            // evaluation is therefore the one used, and each call builds a fresh transport and
            // controller.
            Supplier<PublishController> publishControllerSupplier = () -> {
                BuildScanServer buildScan = buildScanServer.get();
                PublishController rawController = PublishControllers.create(INPUT_KEY, logger, buildScan, buildAgentVersion, new DefaultTransport());
                return new TermsOfServiceAwarePublishController(rawController, termsOfServiceAgreement, buildScan, logger);
            };
            // One exception store is shared by several capturers and the final emitter; it builds
            // file references through the same factory used for every other emitted path.
            ExceptionDataStore exceptionCaptureDataStore = new ExceptionDataStore(buildScanFileRefFactory);

            // The recording extension gets the real user data capturer and the event clock, unlike
            // the else branch.
            BuildScanExtensionController extensionController = createExtensionController(rootProject, problemReporter, userDataCapturer, obfuscationConfigurationFactory, buildFinishedActions, buildScanPublishedActions, buildScanErrorActions, termsOfServiceAgreement, buildScanServer, publishArbiter, backgroundExecController, clock);

            // Returns the full task path, ":buildScanPublishPrevious" for the root project, which
            // the listener below compares against.
            String publishTaskPath = registerPublishPreviousTask(
                rootProject,
                userDataSpooler, previousBuildHandler, publishControllerSupplier, buildScanPublishedActions);

            // The task graph is complete before any task runs, so the arbiter learns that a
            // publish-previous run is scheduled before the build-finished hook asks it whether to
            // publish.
            gradle.getTaskGraph().addTaskExecutionGraphListener(taskExecutionGraph -> {
                if (taskExecutionGraph.hasTask(publishTaskPath)) {
                    publishArbiter.onPublishPreviousScheduled();
                }
            });

            // Each store from here to the try block is filled by capturers during the build and
            // read by the build-finished emitter. The same instance must therefore reach both
            // startCapturers and registerBuildFinishedAction.
            PluginMetadataExtractor pluginMetadataExtractor = PluginMetadataExtractor.create(rootProject, buildAgentVersion.gradleVersion);
            BuildScanPluginsTracker buildScanPluginsTracker = new BuildScanPluginsTracker(pluginMetadataExtractor);
            ConfigurationResolutionDataStore configResolutionDataStore = new ConfigurationResolutionDataStore(exceptionCaptureDataStore, buildAgentVersion.gradleVersion);
            DeprecatedUsageTraceDataStore usageDataCaptureDataStore = new DeprecatedUsageTraceDataStore(buildScanFileRefFactory);
            UserCodeContext userCodeContext = new UserCodeContext();
            CompileJavaDataStore compileJavaDataStore = new CompileJavaDataStore();

            // The finally block registers the build-finished hook even if configuring task input
            // file capture throws. Failures while attaching capturers are already caught inside
            // startCapturers.
            try {
                CaptureTaskInputFilesSwitch captureSwitch = startCapturers(
                    rootProject,
                    systemNode, buildScanFileRefFactory, worker, buildStartedEventSink, clock, userDataCapturer, exceptionCaptureDataStore, pluginMetadataExtractor, buildScanPluginsTracker, configResolutionDataStore, usageDataCaptureDataStore, userCodeContext, compileJavaDataStore, buildAgentVersion.gradleVersion);
                // May receive a null switch when attaching the capturers failed; the queued worker
                // task then returns without applying the setting.
                configureCaptureTaskInputFiles(rootProject, worker, clock, systemNode, extensionController, captureSwitch);
            } finally {
                registerBuildFinishedAction(
                    rootProject, problemReporter,
                    worker, buildStartedEventSink, clock, eventSpooler, userDataSpooler, systemNode, memoryPoolMonitor, userDataExclusionTracker, obfuscationConfigurationFactory, buildFinishedActions, buildScanPublishedActions, buildScanErrorActions, previousBuildHandler, publishControllerSupplier, publishArbiter, extensionController, buildScanPluginsTracker, configResolutionDataStore, logger, exceptionCaptureDataStore, usageDataCaptureDataStore, userCodeContext, compileJavaDataStore);
            }

        } else {
            // Nested builds and builds without recording still get the extension,
            // but with the no-op user data capturer.
            BuildScanExtensionController extensionController =
                createExtensionController(rootProject, problemReporter, UserDataCapturer.NOOP, obfuscationConfigurationFactory, buildFinishedActions, buildScanPublishedActions, buildScanErrorActions, termsOfServiceAgreement, buildScanServer, publishArbiter, backgroundExecController, null);
            // Non-recording builds still tell the extension controller when the build finishes,
            // but nothing is spooled, emitted or published, and their extension was built with a
            // null event clock.
            gradle.addBuildListener(new BuildAdapter() {
                public void buildFinished(org.gradle.BuildResult result) {
                    extensionController.onBuildFinished();
                }
            });

        }
    }

    /**
     * Works in two phases. The property check at the bottom runs immediately during apply, while
     * the afterEvaluate callback runs once the root project is evaluated. The callback reads
     * whatever setting the environment and any build script calls have left by then.
     */
    private static void configureCaptureTaskInputFiles(
        Project rootProject,
        Worker worker, EventClock clock, SystemInfo systemNode,
        BuildScanExtensionController extensionController, CaptureTaskInputFilesSwitch captureSwitch) {
        rootProject.afterEvaluate(ignore -> {
            // The controller is told the root project is evaluated before the setting is read.
            extensionController.onRootProjectEvaluated();

            // Capture the time and the configured setting, then apply the setting
            // to the task input files capture on the worker.
            Timestamp timestamp = clock.now();
            // The timestamp and the setting are both taken on the configuring thread before the
            // task is queued, so a delay on the worker does not shift the recorded switch time.
            RawBuildScanExtension.CaptureTaskInputFilesSetting setting = extensionController.taskInputFilesCapture.getSetting();
            worker.execute(() -> {
                // No switch exists when the capturers could not be attached.
                if (captureSwitch == null) {
                    return;
                }
                // UNSPECIFIED is treated as disabled, so capture runs only when enabled through
                // the API or the environment.
                switch (setting) {
                    case UNSPECIFIED:
                    case DISABLED_BY_API:
                    case DISABLED_BY_ENV:
                        captureSwitch.disable(timestamp);
                        break;
                    case ENABLED_BY_API:
                    case ENABLED_BY_ENV:
                        captureSwitch.enable(timestamp);
                        break;
                }

            });
        });

        // Only the exact value "false" disables. Any other value present under the key, such as
        // "true" or "no", enables, and with no key the setting is left to the extension.
        Properties systemProperties = systemNode.getSystemProperties();
        if (systemProperties.containsKey(CAPTURE_TASK_INPUT_FILES_PROPERTY)) {
            String captureTaskInputFilesPropertyValue = systemProperties.getProperty(CAPTURE_TASK_INPUT_FILES_PROPERTY);
            if (captureTaskInputFilesPropertyValue.equals("false")) {
                extensionController.taskInputFilesCapture.disableByEnv();
            } else {
                extensionController.taskInputFilesCapture.enableByEnv();
            }
        }
    }

    /**
     * Builds the raw extension around the given capturer and clock, wraps it in a controller, and
     * registers the controller's extension object on the root project as "buildScan". It is called
     * exactly once per apply, on one of the two branches.
     */
    private BuildScanExtensionController createExtensionController(
        @Nonnull Project rootProject,
        ProblemReporter problemReporter,
        UserDataCapturer capturers,
        ObfuscationConfigurationFactory obfuscationConfigurationFactory,
        BuildFinishedActions<BuildResult> buildFinishedActions,
        BuildScanPublishedActions<PublishedBuildScan> buildScanPublishedActions,
        BuildScanErrorActions buildScanErrorActions,
        TermsOfServiceAgreement termsOfServiceAgreement,
        MutableBuildScanServer buildScanServer, PublishArbiter publishArbiter, BackgroundExecController backgroundExecController, EventClock clock) {
        RawBuildScanExtension rawExtension = new DefaultBuildScanExtension(capturers, obfuscationConfigurationFactory.createObfuscation(),
            buildFinishedActions, buildScanPublishedActions, buildScanErrorActions, termsOfServiceAgreement, buildScanServer, publishArbiter, backgroundExecController, clock);
        BuildScanExtensionController extensionController = new BuildScanExtensionController(rawExtension, problemReporter, backgroundExecController);
        // DslBuildScanExtension is given as the public type, so build scripts see that interface
        // rather than the implementation class.
        rootProject.getExtensions().create(BUILD_SCAN_EXTENSION_NAME, DslBuildScanExtension.class /*publicType*/, extensionController.extension);
        return extensionController;
    }

    /**
     * Matches any applied plugin whose runtime class name equals BuildScanPlugin's, including a
     * copy loaded by another class loader; subclasses with other names do not match.
     */
    private static boolean hasBuildScanPluginApplied(Project rootProject) {
        return rootProject.getPlugins().stream()
            .anyMatch(p -> p.getClass().getName().equals(BuildScanPlugin.class.getName()));
    }

    /**
     * The mere presence of -Dscan.quiet selects the quiet logger, so even -Dscan.quiet=false
     * silences output. Otherwise, the presence of -Dscan.quiet.error passes false as the console
     * logger's second argument.
     */
    private static BuildScanLogger createLogger(Gradle gradle) {
        // Don't print anything, in case '-q'/'--quiet' is used
        if (hasSystemProperty("scan.quiet", gradle) || isQuietLogLevel(gradle)) {
            return new QuietBuildScanLogger();
        } else {
            boolean isError = hasSystemProperty("scan.quiet.error", gradle);
            return new ConsoleBuildScanLogger(gradle, !isError);
        }
    }

    private static boolean isQuietLogLevel(Gradle gradle) {
        return gradle.getStartParameter().getLogLevel().equals(LogLevel.QUIET);
    }

    /**
     * Tests in a fixed order. A check-in with capture disabled returns false without a report; an
     * unsupported message is reported as given; VCS mappings get a fixed report. Only a result
     * that passes all three allows recording.
     */
    private static boolean isRecordingAllowed(CheckInResult checkInResult, ProblemReporter problemReporter) {
        if (!checkInResult.isCaptureEnabled()) {
            return false;
        }
        String configurationError = checkInResult.getUnsupportedMessage();
        if (configurationError != null) {
            problemReporter.report(configurationError);
            return false;
        }
        if (hasVcsMappings(checkInResult)) {
            problemReporter.report("Build scan data will not be captured due to this build containing VCS mappings.");
            return false;
        }
        return true;
    }

    private static void applyScanRequest(ScanRequest scanRequest, PublishArbiter publishArbiter) {
        switch (scanRequest) {
            case ENABLED:
                publishArbiter.enable();
                break;
            case DISABLED:
                publishArbiter.disable();
                break;
        }
    }

    private static boolean hasVcsMappings(CheckInResult checkInResult) {
        return checkInResult.hasVcsMappings();
    }

    /**
     * Resolves, for example, to "<gradle user home>/build-scan-data/<base version string>", so
     * agents sharing a base version share the directory.
     */
    private static File getBuildScanDataDir(Gradle gradle, AgentVersion buildAgentVersion) {
        return new File(gradle.getGradleUserHomeDir(), "build-scan-data" + File.separator + buildAgentVersion.base().asString());
    }

    /**
     * Returns null when either step throws: the Throwable goes to the worker and the switch
     * assignment never happens. System property user data is still captured afterwards, stamped
     * with the time at this point.
     */
    private static CaptureTaskInputFilesSwitch startCapturers(Project rootProject, SystemInfo systemNode, FileRefFactory buildScanFileRefFactory, Worker worker, EventSink buildStartedEventSink, EventClock clock, UserDataCapturer capturers, ExceptionDataStore captureFileStore, PluginMetadataExtractor pluginMetadataExtractor, BuildScanPluginsTracker buildScanPluginsTracker, ConfigurationResolutionDataStore configResolutionDataStore, DeprecatedUsageTraceDataStore usageTraceDataStore, UserCodeContext userCodeContext, CompileJavaDataStore compileJavaDataStore, Version gradleVersion) {
        CaptureTaskInputFilesSwitch captureTaskInputFilesSwitch = null;
        try {
            // Build-started events are queued before any capturer is attached.
            captureBuildStartedData(worker, clock, buildStartedEventSink, rootProject, systemNode, buildScanFileRefFactory);
            captureTaskInputFilesSwitch = attachCapturers(
                worker,
                buildStartedEventSink,
                clock,
                rootProject,
                buildScanFileRefFactory,
                pluginMetadataExtractor,
                buildScanPluginsTracker,
                configResolutionDataStore,
                captureFileStore,
                usageTraceDataStore,
                userCodeContext,
                compileJavaDataStore,
                gradleVersion);
        } catch (Throwable throwable) {
            // Hand the failure to the worker instead of failing the build.
            worker.reportFailure(throwable);
        }

        // User data from system properties is captured last, also when attaching the capturers failed.
        SystemPropertyUserData.capture(systemNode.getSystemProperties(), capturers, clock.now());
        return captureTaskInputFilesSwitch;
    }

    /**
     * The start time comes from Gradle's recorded build start, not from when the plugin was
     * applied. All four emitters stamp their events with that one timestamp, in the written order,
     * inside a single worker task.
     */
    private static void captureBuildStartedData(Worker worker, EventClock clock, EventSink buildStartedEventSink, Project rootProject, SystemInfo systemNode, FileRefFactory buildScanFileRefFactory) {
        Gradle gradle = rootProject.getGradle();
        // Created on the calling thread before the worker task is queued; both the daemon state
        // and build environment emitters read it.
        DaemonScanInfoService daemonInfoService = DaemonScanInfoService.create(gradle);

        BuildScanBuildStartedTime timestampGen = GradleServices.get(gradle, BuildScanBuildStartedTime.class);
        long buildStartedTime = timestampGen.getBuildStartedTime();
        Timestamp buildStartedTimestamp = clock.at(buildStartedTime);

        worker.execute(() -> {
            DaemonStateEmitter.emit(worker, buildStartedEventSink, clock, buildStartedTimestamp, daemonInfoService);
            BuildEnvironmentEmitter.emit(buildStartedEventSink, buildStartedTimestamp, rootProject, systemNode, daemonInfoService);
            FileRefRootsEmitter.emit(buildStartedEventSink, buildStartedTimestamp, buildScanFileRefFactory.getRoots());
            BuildRequestEmitter.emit(buildStartedEventSink, buildStartedTimestamp, gradle);
        });
    }

    private static CaptureTaskInputFilesSwitch attachCapturers(
        Worker worker, EventSink buildStartedEventSink, EventClock clock, Project rootProject, FileRefFactory buildScanFileRefFactory, PluginMetadataExtractor pluginMetadataExtractor, BuildScanPluginsTracker buildScanPluginsTracker, ConfigurationResolutionDataStore configResolutionDataStore, ExceptionDataStore captureFileStore, DeprecatedUsageTraceDataStore usageTraceDataStore, UserCodeContext userCodeContext, CompileJavaDataStore compileJavaDataStore, Version gradleVersion) {
        // The Error is caught as a Throwable by startCapturers, which gives it the same path as a
        // real failure to attach.
        if (Boolean.getBoolean(TRIGGER_ATTACH_CAPTURERS_ERROR_PROPERTY)) {
            throw new Error("Synthetic attach capturers error.");
        }

        Gradle gradle = rootProject.getGradle();
        // The callback registers every capturer against the build operation listener interface it
        // is given and returns the switch made by TaskInputFilesCapturer, which startCapturers
        // receives back.
        return BuildOperationListenerRegistration.attach(worker, clock, gradle, spi -> {
            // A fresh task id store, used only by the task execution capturer.
            IdStore<TaskId> taskIdentities = createTaskIdStore();
            ProjectStructureCapturer.register(buildStartedEventSink, spi, rootProject, buildScanFileRefFactory);
            BuildLifecycleCapturer.register(buildStartedEventSink, spi);
            ConsoleOutputCapturer.register(buildStartedEventSink, spi);
            // captureFileStore is shared by the transform, test, resource, project evaluation and
            // build cache error capturers, and is read again by BuildFinishedEmitter.
            TransformCapturer.register(buildStartedEventSink, spi, captureFileStore);
            TaskGraphCapturer.register(buildStartedEventSink, spi);
            TaskExecutionCapturer.register(buildStartedEventSink, spi, taskIdentities, gradleVersion);
            CompileJavaCapturer.register(buildStartedEventSink, spi, compileJavaDataStore, gradleVersion);
            // The only capturer whose result is kept; it is the switch
            // configureCaptureTaskInputFiles turns on or off once the root project is evaluated.
            CaptureTaskInputFilesSwitch captureTaskInputFilesSwitch = TaskInputFilesCapturer.register(buildStartedEventSink, spi, buildScanFileRefFactory);
            TestCapturer.register(buildStartedEventSink, spi, captureFileStore);
            ResourceCapturer.register(buildStartedEventSink, spi, captureFileStore);
            ArtifactCapturer.register(buildStartedEventSink, spi);
            // userCodeContext is shared by the plugin application, script application and user
            // code execution capturers and by the context tracker; its sources go to
            // BuildFinishedEmitter at the end.
            PluginApplicationCapturer.register(buildStartedEventSink, spi, rootProject, pluginMetadataExtractor, buildScanPluginsTracker, userCodeContext);
            ScriptApplicationCapturer.register(buildStartedEventSink, spi, userCodeContext, buildScanFileRefFactory);
            UserCodeExecutionCapturer.register(buildStartedEventSink, spi, userCodeContext);
            UserCodeContextTracker.register(spi, userCodeContext, gradleVersion);
            ProjectEvaluationCapturer.register(buildStartedEventSink, spi, captureFileStore);
            // Resolution data collected here is summarised by
            // ConfigurationResolutionSummaryEmitter in the build-finished hook.
            ConfigurationResolutionCapturer.register(buildStartedEventSink, spi, rootProject, configResolutionDataStore, buildScanFileRefFactory);
            BuildCacheCapturer.register(buildStartedEventSink, spi);
            BuildCacheErrorCapturer.register(buildStartedEventSink, spi, captureFileStore);
            DeprecationCapturer.register(buildStartedEventSink, spi, usageTraceDataStore);
            ScriptCompilationCapturer.register(buildStartedEventSink, spi);
            return captureTaskInputFilesSwitch;
        });
    }

    private static IdStore<TaskId> createTaskIdStore() {
        return IdStores.create();
    }

    /**
     * Registers one hook that runs the whole end-of-build sequence. It receives every shared store
     * so that the final events reflect what the capturers collected.
     */
    private static void registerBuildFinishedAction(
        Project rootProject,
        ProblemReporter problemReporter,
        Worker worker,
        EventSink buildFinishedCopyEventSink,
        EventClock clock,
        EventStreamSpooler eventSpooler,
        SpoolStore userDataSpooler,
        SystemInfo systemNode,
        MemoryMonitor<MemoryPoolSnapshot_1_0> memoryPoolMonitor,
        UserDataExclusionTracker userDataExclusionTracker,
        ObfuscationConfigurationFactory obfuscationConfigurationFactory,
        BuildFinishedActions<BuildResult> buildFinishedActions,
        BuildScanPublishedActions<PublishedBuildScan> buildScanPublishedActions,
        BuildScanErrorActions buildScanErrorActions,
        DumpController previousBuildHandler,
        Supplier<PublishController> publishControllerSupplier,
        PublishArbiter publishArbiter,
        BuildScanExtensionController extensionController,
        BuildScanPluginsTracker buildScanPluginsTracker,
        ConfigurationResolutionDataStore configResolutionDataStore,
        BuildScanLogger logger,
        ExceptionDataStore exceptionCaptureFileStore,
        DeprecatedUsageTraceDataStore usageTraceDataStore,
        UserCodeContext userCodeContext,
        CompileJavaDataStore compileJavaDataStore) {

        Gradle gradle = rootProject.getGradle();
        BuildFinishedHooks.register(gradle, result -> {
            // User build-finished actions run before the extension is told the build finished and
            // before any final event work is handed to the worker.
            buildFinishedActions.execute(result);
            extensionController.onBuildFinished();
            // The multiple-version warning and the exclusion report run on the worker via
            // executeLast; exclusions are reported only when publishing is not disabled.
            worker.executeLast(() -> {
                warnMultiplePluginVersions(buildScanPluginsTracker, problemReporter);
                if (!publishArbiter.isPublishingDisabled()) {
                    userDataExclusionTracker.reportExclusions();
                }
            });

            // Taken on the hook's thread and shared by both final emitters, so the build-finished
            // time does not depend on when the worker reaches them.
            Timestamp timestamp = clock.now();
            worker.executeLast(() -> {
                ConfigurationResolutionSummaryEmitter.emit(buildFinishedCopyEventSink, timestamp, configResolutionDataStore);
                BuildFinishedEmitter.emit(buildFinishedCopyEventSink, timestamp, systemNode, obfuscationConfigurationFactory, result, memoryPoolMonitor, exceptionCaptureFileStore, usageTraceDataStore, userCodeContext.sources, compileJavaDataStore);
            });
            // Started only after the final emit tasks have been handed to the worker.
            SpoolingSession publishContext = SpoolFinisher.start(worker, eventSpooler);

            // Dump mode depends on the presence of -Dscan.dump, offline mode on the start
            // parameter, and failure on whether the result carries a failure. The publish
            // controller is built here from the server configured by this point. The last argument
            // adapts the published build into a PublishedBuildScan by forwarding its id and URI.
            SpoolFinisher.finish(hasSystemProperty("scan.dump", gradle), problemReporter, clock, publishContext, userDataSpooler, buildScanPublishedActions, buildScanErrorActions, previousBuildHandler, publishControllerSupplier.get(), publishArbiter, logger, gradle.getStartParameter().isOffline(), result.getFailure() != null, build -> new PublishedBuildScan() {
                @Override
                public String getBuildScanId() {
                    return build.getId();
                }

                @Override
                public URI getBuildScanUri() {
                    return build.getUri();
                }
            });
        });
    }

    /**
     * The handler is fixed at apply time by the presence of -Dscan.dump. In dump mode it works
     * through the dump controller; otherwise it publishes the spooled user data through a
     * controller built on demand from the supplier.
     */
    private static String registerPublishPreviousTask(Project rootProject, SpoolStore userDataSpooler, DumpController previousBuildHandle, Supplier<PublishController> publishControllerSupplier,
                                                      BuildScanPublishedActions<PublishedBuildScan> buildScanPublishedActions) {
        PreviousBuildHandler previousBuildHandler = hasSystemProperty("scan.dump", rootProject.getGradle())
            ? new DumpPreviousBuildHandler(userDataSpooler, previousBuildHandle)
            : new PublishPreviousBuildHandler(userDataSpooler, publishControllerSupplier, buildScanPublishedActions);
        TaskRegistrar.register(rootProject.getTasks(), BUILD_SCAN_PUBLISH_PREVIOUS_TASK_NAME, BuildScanPublishPreviousTask.class /*internal*/, task -> {
            task.setGroup("Build scan");
            task.setDescription("Publishes the data captured by the last build to the build scan server.");
            // Never up to date, so the task runs every time it is requested.
            task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            // The handler is attached to the task as an extension named by PreviousBuildHandler's
            // class name.
            task.getExtensions().add(PreviousBuildHandler.class.getName(), previousBuildHandler);
        });
        // For the root project, whose path is ":", this yields ":buildScanPublishPrevious", the
        // exact path tested by the task graph listener in apply.
        return rootProject.getPath() + BUILD_SCAN_PUBLISH_PREVIOUS_TASK_NAME;
    }

    /**
     * Looks only at -D arguments on this build's start parameter, and only at the key; the value
     * is ignored.
     */
    private static boolean hasSystemProperty(String propName, Gradle gradle) {
        return gradle.getStartParameter().getSystemPropertiesArgs().containsKey(propName);
    }

    private static void requireRootProject(Project project) {
        // Applying to any subproject throws here before anything is registered.
        if (!project.equals(project.getRootProject())) {
            throw new BuildScanException("The build scan plugin can only be applied to the root project.");
        }
    }

    private static void requireEarlyApply(Project rootProject) {
        // getExecuted becomes true once the root project has been evaluated, so applying the
        // plugin at that point or later fails.
        if (rootProject.getState().getExecuted()) {
            throw new BuildScanException(TextUtil.lines(
                "The build scan plugin must be applied early in the build lifecycle.",
                "Fixing this problem requires changing how you are applying the build scan plugin to your build.",
                "",
                "Please see https://scans.example/help/plugin-late-apply for how to resolve this problem."));
        }
    }

    /**
     * Checks in order. A version failing BEYOND_1_X gets the first message; any other version
     * failing GRADLE_5_0 gets the second, which names both the agent version and the Gradle
     * version.
     */
    private static void checkGradleVersionSupported(BuildVersions buildAgentVersion) {
        if (!buildAgentVersion.supports(GradleVersionRequirements.BEYOND_1_X)) {
            throw new UnsupportedGradleVersionException(TextUtil.lines(
                "Build scans are not supported for Gradle 1.x.",
                "Please use a newer version of Gradle."));
        } else if (!buildAgentVersion.supports(GradleVersionRequirements.GRADLE_5_0)) {
            throw new UnsupportedGradleVersionException(TextUtil.lines(
                "Version " + buildAgentVersion.agentVersion.asString() + " of the build scan plugin requires Gradle 5.0 or later.",
                "You are currently using Gradle " + buildAgentVersion.gradleVersion.asString() + ".",
                "Please upgrade to a later version of Gradle or use build scan plugin 1.16."));


        }
    }

    /**
     * Applied versions are held in a set, so repeats of one version count once. The warning
     * appears only for two or more distinct versions, listed comma-separated alongside the version
     * that captured the data.
     */
    private static void warnMultiplePluginVersions(BuildScanPluginsTracker buildScanPluginsTracker, ProblemReporter problemReporter) {
        Set<String> versionStrings = buildScanPluginsTracker.getAppliedVersions();
        if (versionStrings.size() > 1) {
            problemReporter.report(TextUtil.lines(
                "",
                "WARNING: Several versions of the build scan plugin were applied: [" + TextUtil.join(versionStrings, ", ") + "].",
                "The build scan data was captured by version [" + buildScanPluginsTracker.getCapturingVersion() + "].",
                "This is often caused by multiple init scripts and/or build scripts applying the plugin."
            ));
        }
    }

}
