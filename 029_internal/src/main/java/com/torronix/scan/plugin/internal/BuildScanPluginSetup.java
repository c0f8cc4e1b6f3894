/*
 * Wires build-data capture, the public configuration extension and the publish and
 * key-provisioning tasks into one Gradle build, choosing between a full recording path and a
 * configuration-only path. setUp loads access keys, builds shared collaborators (feedback
 * reporter, logger, server config, publish arbiter, terms agreement), and checks in only when the
 * build has no parent build. Without recording it only registers the extension and the
 * provisioning task. With recording it starts a worker, event clock and spooling sink, attaches
 * capturers that turn build operations into events, and hooks build completion to spool the events
 * and then dump or publish them. The worker, event sink, clock and data stores are shared by all
 * capturers, and the lifecycle guard is marked root-configured and then build-finished.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.agent.accesskey.AccessKeyLoader;
import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;
import com.torronix.enterprise.agent.accesskey.loading.AccessKeyLoadResult;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.ExtensionImpl;
import com.torronix.scan.buildagent.version.BuildAgentToolVersion;
import com.torronix.scan.buildagent.version.BuildAgentVersion;
import com.torronix.scan.buildagent.version.BuildToolType;
import com.torronix.scan.buildagent.version.BuildToolVersion;
import com.torronix.scan.eventmodel.UserLink_1_0;
import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;
import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.BuildScanDataObfuscation;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.accesskey.provision.ProvisionAccessKeyTask;
import com.torronix.scan.plugin.internal.api.BackgroundExecController;
import com.torronix.scan.plugin.internal.api.BuildFinishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanErrorActions;
import com.torronix.scan.plugin.internal.api.BuildScanErrorHandler;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedHandler;
import com.torronix.scan.plugin.internal.api.DefaultBuildFinishedActions;
import com.torronix.scan.plugin.internal.api.DefaultPublishControl;
import com.torronix.scan.plugin.internal.api.DefaultRawBuildScanExtension;
import com.torronix.scan.plugin.internal.api.DelegatingBuildScanExtension;
import com.torronix.scan.plugin.internal.api.InteractiveTermsAgreement;
import com.torronix.scan.plugin.internal.api.LifecycleGuardedExtension;
import com.torronix.scan.plugin.internal.api.PublishControl;
import com.torronix.scan.plugin.internal.api.RawBuildScanExtension;
import com.torronix.scan.plugin.internal.api.ServerConfig;
import com.torronix.scan.plugin.internal.capture.BuildEndCapturer;
import com.torronix.scan.plugin.internal.capture.artifacts.ArtifactsCapturer;
import com.torronix.scan.plugin.internal.capture.buildphase.BuildPhaseCapturer;
import com.torronix.scan.plugin.internal.capture.buildstage.BuildStageCapturer;
import com.torronix.scan.plugin.internal.capture.buildstage.BuildStageFailureCapturer;
import com.torronix.scan.plugin.internal.capture.daemon.DaemonCapturer;
import com.torronix.scan.plugin.internal.capture.daemon.DaemonScanInfoService;
import com.torronix.scan.plugin.internal.capture.dependency.ConfigurationResolutionCapturer;
import com.torronix.scan.plugin.internal.capture.dependency.ConfigurationResolutionEndCapturer;
import com.torronix.scan.plugin.internal.capture.dependency.resolution.ConfigurationResolutionDataStore;
import com.torronix.scan.plugin.internal.capture.deprecation.DeprecatedUsageCapturer;
import com.torronix.scan.plugin.internal.capture.deprecation.DeprecatedUsageTraceDataStore;
import com.torronix.scan.plugin.internal.capture.environment.BuildEnvironmentCapturer;
import com.torronix.scan.plugin.internal.capture.environment.PublicHostnameHolder;
import com.torronix.scan.plugin.internal.capture.environment.SystemInfo;
import com.torronix.scan.plugin.internal.capture.environment.SystemPropertiesCapturer;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefRootsCapturer;
import com.torronix.scan.plugin.internal.capture.javacompile.CompileJavaCapturer;
import com.torronix.scan.plugin.internal.capture.javacompile.CompileJavaDataStore;
import com.torronix.scan.plugin.internal.capture.logging.LoggingCapturer;
import com.torronix.scan.plugin.internal.capture.memory.MemoryMonitor;
import com.torronix.scan.plugin.internal.capture.problems.ProblemsCapturer;
import com.torronix.scan.plugin.internal.capture.projectstructure.ProjectStructureCapturer;
import com.torronix.scan.plugin.internal.capture.publishing.PublishingCapturer;
import com.torronix.scan.plugin.internal.capture.scopeids.ScopeIdsCapturer;
import com.torronix.scan.plugin.internal.capture.task.TaskExecutionCapturer;
import com.torronix.scan.plugin.internal.capture.task.TaskGraphCapturer;
import com.torronix.scan.plugin.internal.capture.task.TaskIdentity;
import com.torronix.scan.plugin.internal.capture.task.inputs.CaptureSwitch;
import com.torronix.scan.plugin.internal.capture.task.inputs.TaskInputsCapturer;
import com.torronix.scan.plugin.internal.capture.testing.TestCapturer;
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
import com.torronix.scan.plugin.internal.capture.work.WorkItemCapturer;
import com.torronix.scan.plugin.internal.checkin.CheckIn;
import com.torronix.scan.plugin.internal.checkin.CheckInResult;
import com.torronix.scan.plugin.internal.dump.DefaultDumpController;
import com.torronix.scan.plugin.internal.dump.DumpController;
import com.torronix.scan.plugin.internal.dump.DumpPreviousBuildHandler;
import com.torronix.scan.plugin.internal.eventstream.EventSink;
import com.torronix.scan.plugin.internal.eventstream.SpoolingEventSink;
import com.torronix.scan.plugin.internal.eventstream.clock.DefaultEventClock;
import com.torronix.scan.plugin.internal.eventstream.clock.EventClock;
import com.torronix.scan.plugin.internal.eventstream.clock.Timestamp;
import com.torronix.scan.plugin.internal.spool.BuildScanFinalizer;
import com.torronix.scan.plugin.internal.eventstream.spool.EventStreamSpooler;
import com.torronix.scan.plugin.internal.eventstream.spool.SpoolHandle;
import com.torronix.scan.plugin.internal.eventstream.store.BuildDataStore;
import com.torronix.scan.plugin.internal.eventstream.store.FileBuildDataStore;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.IdStores;
import com.torronix.scan.plugin.internal.lifecycle.BuildCompletion;
import com.torronix.scan.plugin.internal.log.ConsoleScanLogger;
import com.torronix.scan.plugin.internal.log.QuietScanLogger;
import com.torronix.scan.plugin.internal.log.ScanLogger;
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion;
import com.torronix.scan.plugin.internal.obfuscation.ObfuscationHolder;
import com.torronix.scan.plugin.internal.operations.ListeningCapturers;
import com.torronix.scan.plugin.internal.publish.BuildScanPublishTask;
import com.torronix.scan.plugin.internal.publish.PreviousBuildPublisher;
import com.torronix.scan.plugin.internal.publish.PublishController;
import com.torronix.scan.plugin.internal.publish.PublishControllerFactory;
import com.torronix.scan.plugin.internal.publish.PublishPreviousBuildTask;
import com.torronix.scan.plugin.internal.scanrequest.ScanRequest;
import com.torronix.scan.plugin.internal.scanrequest.ScanRequestHandler;
import com.torronix.scan.plugin.internal.transport.DefaultTransport;
import com.torronix.scan.plugin.internal.worker.DefaultWorker;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.gradle.BuildAdapter;
import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.specs.Specs;
import org.gradle.internal.scan.scopeids.BuildScanScopeIds;
import org.gradle.internal.scan.time.BuildScanBuildStartedTime;
import org.gradle.internal.scan.time.BuildScanClock;

public final class BuildScanPluginSetup {

    /**
     * Task name for publishing the data captured by an earlier build; it is also the name checked
     * in the task graph, with a root path prefix.
     */
    public static final String PUBLISH_PREVIOUS_TASK = "buildScanPublishPrevious";
    /**
     * A root-project task path, e.g. ":buildScanPublishPrevious", as hasTask in the task-graph
     * listener expects a full path.
     */
    private static final String PUBLISH_PREVIOUS_TASK_PATH = ":" + PUBLISH_PREVIOUS_TASK;

    /**
     * Task name for provisioning an access key; kept private, while its path form below is public.
     */
    private static final String PROVISION_KEY_TASK = "provisionGradleEnterpriseAccessKey";
    public static final String PROVISION_KEY_TASK_PATH = ":" + PROVISION_KEY_TASK;

    /**
     * System property key read from SystemInfo in wireProjectConfiguration; the exact value
     * "false" disables input-file capture and any other value enables it.
     */
    public static final String CAPTURE_TASK_INPUT_FILES_PROPERTY = "scan.capture-task-input-files";
    /**
     * System property key read the same way as the one above, switching background upload off for
     * "false" and on otherwise.
     */
    public static final String UPLOAD_IN_BACKGROUND_PROPERTY = "scan.uploadInBackground";

    /**
     * When this JVM system property parses as true, attachCapturers throws an Error, which
     * startCapturers catches and reports, so recording goes on with no attached capturers.
     */
    private static final String TRIGGER_ATTACH_CAPTURERS_ERROR_PROPERTY = "scan.trigger-attach-capturers-error";

    /**
     * Relative to the Gradle user home directory, giving the file that loadAccessKeys reads and
     * the provisioning task is given.
     */
    public static final String ACCESS_KEYS_FILE_PATH = "enterprise/keys.properties";

    /**
     * One loader shared by all setUp calls in this JVM.
     */
    private final static AccessKeyLoader accessKeyLoader = new AccessKeyLoader();
    /**
     * Pairs the lifecycle guard, which setUp marks as the build progresses, with the user-facing
     * extension built on top of it, so callers hold both views of one underlying raw extension.
     */
    private final static class CreatedExtension {
        private final LifecycleGuardedExtension lifecycleController;
        private final GradleEnterpriseExtension extension;

        private CreatedExtension(LifecycleGuardedExtension lifecycleController, GradleEnterpriseExtension extension) {
            this.lifecycleController = lifecycleController;
            this.extension = extension;
        }
    }

    private BuildScanPluginSetup() {
    }

    /**
     * Runs once per Gradle build and returns the extension the caller exposes; nested builds and
     * builds whose check-in forbids capture get the configuration-only path, others get full
     * recording.
     */
    public static GradleEnterpriseExtension setUp(BuildAgentToolVersion buildAgentInfo, Gradle gradle, File rootDir, PluginFacade pluginFacade, Consumer<? super Action<Project>> projectConfigApplicator) {

        // Runs before anything else is set up.
        BuildEnvironmentChecker.verify();

        // The keys file lives in the Gradle user home, not in the project, so it is shared by all
        // builds using that home.
        File accessKeysFile = new File(gradle.getGradleUserHomeDir(), ACCESS_KEYS_FILE_PATH);
        // Throws when the environment variable or file cannot be loaded, which stops setup before
        // any listener or task is registered.
        AccessKeyRegistry accessKeys = loadAccessKeys(accessKeysFile);

        FeedbackReporter feedbackReporter = FeedbackReporterFactory.forGradle(gradle);

        // Chosen from command-line -D flags and the log level; see createLogger.
        ScanLogger logger = createLogger(gradle);

        BuildFinishedActions<BuildResult> buildFinishedActions = new DefaultBuildFinishedActions<>(feedbackReporter, true);
        BuildScanPublishedActions<PublishedBuildScan> buildScanPublishedActions = new BuildScanPublishedHandler<>(feedbackReporter, true);
        BuildScanErrorHandler buildScanErrorActions = new BuildScanErrorActions(feedbackReporter, true);

        // Created on both paths so the extension and the publish steps use the same agreement
        // object.
        InteractiveTermsAgreement termsOfServiceAgreement = InteractiveTermsAgreement.forGradle(gradle, logger);

        // The three-argument lambda adapts the holder's internal setters to the public interface:
        // each method forwards the user's function for usernames, hostnames or IP address lists to
        // the matching holder, and BuildEndCapturer later receives the same holder.
        ObfuscationHolder<BuildScanDataObfuscation> obfuscators = new ObfuscationHolder<>(feedbackReporter, true,
            (usernameHolder, hostnameHolder, ipAddressesHolder) -> new BuildScanDataObfuscation() {

                @Override
                public void username(Function<? super String, ? extends String> obfuscator) {
                    usernameHolder.apply(obfuscator);
                }

                @Override
                public void hostname(Function<? super String, ? extends String> obfuscator) {
                    hostnameHolder.apply(obfuscator);
                }

                @Override
                public void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator) {
                    ipAddressesHolder.apply(obfuscator);
                }

            }
        );

        // Mutable on purpose: detected proxies are added here and the extension, publish arbiter,
        // provisioning task and publisher all read the same instance.
        ServerConfig mutableBuildScanServer = new ServerConfig();

        // Decides whether this build's data is published; applyScanRequest, the task-graph
        // listener and the extension all change it before build completion reads it.
        PublishControl publishArbiter = new DefaultPublishControl(accessKeys, mutableBuildScanServer);

        BackgroundExecController backgroundExecController = new BackgroundExecController();

        // Stay null and false for nested builds, which never check in and so take the
        // configuration-only branch.
        CheckInResult checkInResult = null;
        boolean recording = false;

        SystemInfo systemInfo = SystemInfo.detect();
        // Each proxy found from the system settings is added to the shared server config before
        // any task or publish step uses it.
        SystemProxyDetector.detect(systemInfo).forEach(mutableBuildScanServer::addProxy);
        PublicHostnameHolder publicHostnameHolder = PublicHostnameHolder.forAgent(buildAgentInfo);

        // A build with no parent Gradle is the top-level one; included or nested builds skip
        // check-in entirely.
        boolean isTopLevelBuild = isTopLevelBuild(gradle);
        if (isTopLevelBuild) {
            checkInResult = CheckIn.checkIn(gradle, buildAgentInfo.buildAgentVersion);
            // shouldCapture may report a reason to the user when it returns false.
            recording = shouldCapture(checkInResult, feedbackReporter);
        }

        // Configuration-only path: the extension still works so build scripts that configure it do
        // not fail, but user data goes to a no-op capturer and no event clock exists.
        if (!isTopLevelBuild || !recording) {

            CreatedExtension createdExtension = createExtension(
                gradle,
                feedbackReporter,
                UserDataCapturer.NO_OP_CAPTURER,
                obfuscators,
                buildFinishedActions,
                buildScanPublishedActions,
                buildScanErrorActions,
                termsOfServiceAgreement,
                mutableBuildScanServer,
                publishArbiter,
                backgroundExecController,
                null
            );

            // Registers only the extensions and the provisioning task; the publish-previous task
            // needs the data store, which this path never creates.
            projectConfigApplicator.accept((Action<Project>) given -> {
                registerExtensions(given, createdExtension);
                registerProvisionTask(given, mutableBuildScanServer, feedbackReporter, buildAgentInfo, accessKeysFile, systemInfo, publicHostnameHolder);
            });

            // Without BuildCompletion wiring, this listener is what moves the guard to the
            // finished state so later API calls are handled as after-build calls.
            gradle.addBuildListener(new BuildAdapter() {
                public void buildFinished(org.gradle.BuildResult result) {
                    createdExtension.lifecycleController.markBuildFinished();
                }
            });

            return createdExtension.extension;

        } else {

            CheckInResult checkInResult1 = checkInResult;

            // The check-in result decides whether publishing is forced, suppressed, or left to
            // later configuration.
            ScanRequest scanRequest = ScanRequest.of(checkInResult1);
            ScanRequestHandler.register(gradle, feedbackReporter);
            // Applied before the extension is created, so build-script settings made later act on
            // an arbiter that already holds the request.
            applyScanRequest(scanRequest, publishArbiter);

            // Background worker that runs most capture work off the build's own threads; every
            // capturer below submits to this instance.
            Worker worker = new DefaultWorker();
            BuildScanClock timeProvider = GradleServices.get(gradle, BuildScanClock.class);
            // Event timestamps come from Gradle's own clock service so they line up with the build
            // start time read in registerBuildStartEvents.
            EventClock eventClock = new DefaultEventClock(timeProvider::getCurrentTime);

            // Versioned directory under the Gradle user home, so different agent versions keep
            // separate spool and store data.
            File dataDir = userDataDir(gradle, buildAgentInfo.buildAgentVersion);
            // The logger is passed as a supplier, so it is fetched only when the spooler needs it.
            EventStreamSpooler eventStreamSpooler = EventStreamSpooler.create(dataDir, () -> logger);
            // All capturers write through this sink, which hands events to the spooler;
            // registerBuildFinished later spools and collects them.
            EventSink eventSink = new SpoolingEventSink(eventStreamSpooler);

            // Created at setup and later passed to BuildEndCapturer, which records memory pool
            // snapshots at the end.
            MemoryMonitor<MemoryPoolSnapshot_1_0> memoryMonitor = MemoryMonitor.create(MemoryPoolSnapshot_1_0::new);

            FileRefFactory fileRefFactory = FileRefFactory.create(gradle, rootDir);

            UserDataExclusionTracker userDataExclusionTracker = new DefaultUserDataExclusionTracker(feedbackReporter);

            // User tags, named values and links from the API become event objects through these
            // three factories and go to the shared sink, with the exclusion tracker deciding later
            // which ones are dropped.
            UserDataCapturer userDataCapturer = UserDataCapturers.create(worker, eventSink, userDataExclusionTracker,
                tag -> new UserTag_1_0(tag),
                (key, value) -> new UserNamedValue_1_0(key, value),
                (label, url) -> new UserLink_1_0(label, url));

            // Same construction as the configuration-only path, but with the real user-data
            // capturer and an event clock.
            CreatedExtension createdExtension = createExtension(gradle, feedbackReporter, userDataCapturer, obfuscators, buildFinishedActions, buildScanPublishedActions, buildScanErrorActions, termsOfServiceAgreement, mutableBuildScanServer, publishArbiter, backgroundExecController, eventClock);

            BuildScanScopeIds buildScanScopeIds = GradleServices.get(gradle, BuildScanScopeIds.class);
            // The store is keyed by Gradle version and this build's invocation id, which lets the
            // publish-previous task find the last build's data.
            BuildDataStore store = new FileBuildDataStore(dataDir, buildAgentInfo.gradleVersion, buildScanScopeIds.getBuildInvocationId(), () -> logger);
            // Dump mode writes data under the project root directory instead of uploading it; it
            // is used when -Dscan.dump is given.
            DumpController dumpController = new DefaultDumpController(rootDir, logger, buildAgentInfo);
            // Curried so the current build and the publish-previous task can each get a controller
            // for their own agent version and invocation id.
            BiFunction<BuildAgentToolVersion, String, Supplier<PublishController>> publishControllerSupplierFunction = publishControllerSupplierFunction(dataDir, accessKeys, logger, gradle, buildScanPublishedActions, buildScanErrorActions, createdExtension);

            // Shared by the logging, work-item, test, problem, stage-failure and resolution
            // capturers so exceptions are recorded through one file-reference factory.
            ExceptionDataStore exceptionDataStore = new ExceptionDataStore(fileRefFactory);

            // Running publish-previous or key provisioning in this build disables the arbiter for
            // the current build, so the current build is not published alongside those tasks.
            gradle.getTaskGraph().addTaskExecutionGraphListener(taskExecutionGraph -> {
                if (taskExecutionGraph.hasTask(PUBLISH_PREVIOUS_TASK_PATH) || taskExecutionGraph.hasTask(PROVISION_KEY_TASK_PATH)) {
                    publishArbiter.disable();
                }
            });

            PluginMetadataExtractor pluginMetadataExtractor = PluginMetadataExtractor.create(gradle, buildAgentInfo.gradleVersion);
            // Records which plugin versions were applied; reportMultipleVersions reads it after
            // the build.
            BuildScanPluginsTracker buildScanPluginsTracker = new BuildScanPluginsTracker(pluginFacade, pluginMetadataExtractor);
            ConfigurationResolutionDataStore configurationResolutionDataStore = new ConfigurationResolutionDataStore(exceptionDataStore, buildAgentInfo.gradleVersion);
            DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore = new DeprecatedUsageTraceDataStore(fileRefFactory);
            // One context shared by the plugin, script and user-code capturers and the tracker,
            // and later read by BuildEndCapturer as a filter.
            UserCodeContext userCodeContext = new UserCodeContext();
            CompileJavaDataStore compileJavaDataStore = new CompileJavaDataStore();

            // Stays null when attaching capturers fails; later code checks for that before using
            // it.
            ListeningCapturers<CaptureSwitch> listening = null;
            try {
                listening = startCapturers(gradle, buildScanScopeIds, systemInfo, fileRefFactory, worker, eventSink, eventClock, userDataCapturer, exceptionDataStore, pluginMetadataExtractor, buildScanPluginsTracker, configurationResolutionDataStore, deprecatedUsageTraceDataStore, userCodeContext, compileJavaDataStore, buildAgentInfo.gradleVersion, publishArbiter);
                // A null capture switch means input-file capture cannot be toggled, and
                // wireProjectConfiguration then skips that step.
                wireProjectConfiguration(projectConfigApplicator, worker, eventClock, systemInfo, publicHostnameHolder, createdExtension.lifecycleController, listening == null ? null : listening.getCaptureSwitch(), store, dumpController, publishControllerSupplierFunction, createdExtension, mutableBuildScanServer, feedbackReporter, buildAgentInfo, accessKeysFile, logger, termsOfServiceAgreement);
            } finally {
                // Only the supplier is built here; the publish controller itself is created by
                // get() when the build completes.
                registerBuildFinished(gradle, feedbackReporter, worker, eventSink, eventClock, eventStreamSpooler, store, systemInfo, publicHostnameHolder, memoryMonitor, userDataExclusionTracker, obfuscators, buildFinishedActions, dumpController, publishControllerSupplierFunction.apply(buildAgentInfo, buildScanScopeIds.getBuildInvocationId()), publishArbiter, createdExtension.lifecycleController, buildScanPluginsTracker, configurationResolutionDataStore, logger, exceptionDataStore, deprecatedUsageTraceDataStore, userCodeContext, compileJavaDataStore, listening, buildAgentInfo, mutableBuildScanServer, termsOfServiceAgreement);
            }

            // Returned only when setup did not throw, after completion handling is in place.
            return createdExtension.extension;
        }
    }

    /**
     * Builds a two-stage factory: applying it fixes the agent version and invocation id, and each
     * get() on the resulting supplier creates a new controller.
     */
    private static BiFunction<BuildAgentToolVersion, String, Supplier<PublishController>> publishControllerSupplierFunction(File dataDir, AccessKeyRegistry accessKeys, ScanLogger logger, Gradle gradle, BuildScanPublishedActions<PublishedBuildScan> buildScanPublishedActions, BuildScanErrorHandler buildScanErrorActions, CreatedExtension createdExtension) {
        // All arguments are evaluated at get() time, so the enabled flag from the extension config
        // is read when publishing starts, after build scripts have set it, not when this function
        // is built.
        return (buildAgentInfo, buildInvocationId) -> () -> PublishControllerFactory.create(
            dataDir,
            uploadFailureLogFile(gradle),
            accessKeys,
            logger,
            buildAgentInfo,
            buildInvocationId,
            new DefaultTransport(),
            buildScanPublishedActions,
            buildScanErrorActions,
            (s) -> new PublishedBuildScan() {
                @Override
                public String getBuildScanId() {
                    return s.buildScanId();
                }

                @Override
                public URI getBuildScanUri() {
                    return s.buildScanUri();
                }
            },
            createdExtension.lifecycleController.realExtension.getConfig().enabled
        );
    }

    /**
     * Resolves to <gradle user home>/build-scan-data/upload-failure.log, outside the versioned
     * data dir, so one log is shared by all agent versions.
     */
    private static File uploadFailureLogFile(Gradle gradle) {
        return new File(gradle.getGradleUserHomeDir(), "build-scan-data" + File.separator + "upload-failure.log");
    }

    /**
     * Loads keys from the environment variable and the keys file together; a load error becomes an
     * exception naming both sources, and setUp does not catch it.
     */
    private static AccessKeyRegistry loadAccessKeys(File accessKeysFile) {
        String envVarValue = System.getenv("GRADLE_ENTERPRISE_ACCESS_KEY");
        AccessKeyLoadResult loadResult = accessKeyLoader.load(envVarValue, accessKeysFile);
        if (loadResult.hasError()) {
            throw loadResult.getError().create("GRADLE_ENTERPRISE_ACCESS_KEY", accessKeysFile);
        }
        return loadResult.getKeys();
    }

    private static void wireProjectConfiguration(Consumer<? super Action<Project>> projectConfigApplicator, Worker worker, EventClock eventClock, SystemInfo systemInfo, PublicHostnameHolder publicHostnameHolder, LifecycleGuardedExtension extensionController, @Nullable CaptureSwitch captureTaskInputFilesSwitch, BuildDataStore store, DumpController dumpController, BiFunction<BuildAgentToolVersion, String, Supplier<PublishController>> publishControllerSupplierFunction, CreatedExtension createdExtension, ServerConfig mutableBuildScanServer, FeedbackReporter feedbackReporter, BuildAgentToolVersion buildAgentInfo, File accessKeysFile, ScanLogger logger, InteractiveTermsAgreement termsOfServiceAgreement) {
        projectConfigApplicator.accept((Action<Project>) given -> {
            registerExtensions(given, createdExtension);
            registerProvisionTask(given, mutableBuildScanServer, feedbackReporter, buildAgentInfo, accessKeysFile, systemInfo, publicHostnameHolder);
            registerPublishPrevious(given, mutableBuildScanServer, store, dumpController, publishControllerSupplierFunction, buildAgentInfo.buildAgentVersion, logger, termsOfServiceAgreement);
            given.afterEvaluate((p) -> {
                // Marks the end of root configuration on the guard, which changes how later
                // extension calls are handled.
                extensionController.markRootProjectConfigured();

                // Taken on the configuring thread, so the switch change is stamped with the time
                // configuration ended, not the time the worker runs it.
                Timestamp timestamp = eventClock.now();
                // Read now, after the build script ran, so API calls made in the script count.
                RawBuildScanExtension.CaptureTaskInputFilesSetting setting = extensionController.realExtension.getCaptureTaskInputFilesSetting();

                // Null when capturers failed to attach; then the setting is read but not applied.
                if (captureTaskInputFilesSwitch != null) {
                    worker.submit(() -> {
                        // UNSPECIFIED is treated like a disable, so input files are captured only
                        // when the API or environment enabled it; a value not listed here throws
                        // on the worker thread.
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

                            default:
                                throw new IllegalStateException("Unexpected value: " + setting);
                        }
                    });
                }
            });
        });

        // These properties come from SystemInfo, not from the start parameter's -D arguments that
        // hasSystemProperty checks.
        Properties systemProperties = systemInfo.systemProperties();
        if (systemProperties.containsKey(CAPTURE_TASK_INPUT_FILES_PROPERTY)) {
            String value = systemProperties.getProperty(CAPTURE_TASK_INPUT_FILES_PROPERTY);
            // The check is exact and case-sensitive: "false" disables, while "FALSE", "no" or an
            // empty value all enable.
            if (value.equals("false")) {
                extensionController.realExtension.disableCaptureTaskInputFiles();
            } else {
                extensionController.realExtension.enableCaptureTaskInputFiles();
            }
        }

        // Same rule as above for background upload: only the exact string "false" turns it off.
        if (systemProperties.containsKey(UPLOAD_IN_BACKGROUND_PROPERTY)) {
            String value = systemProperties.getProperty(UPLOAD_IN_BACKGROUND_PROPERTY);
            if (value.equals("false")) {
                extensionController.realExtension.disableUploadInBackground();
            } else {
                extensionController.realExtension.enableUploadInBackground();
            }
        }
    }

    /**
     * The build-scan extension added here is the one held inside the outer extension, so both
     * names reach the same guarded state.
     */
    private static void registerExtensions(Project project, CreatedExtension createdExtension) {
        project.getExtensions().add(BuildScanExtension.class, "buildScan", createdExtension.extension.getBuildScan());
        project.getExtensions().add(GradleEnterpriseExtension.class, "gradleEnterprise", createdExtension.extension);
    }

    /**
     * Pairs the running Gradle version with this agent's version; setUp takes this value as its
     * buildAgentInfo parameter when a caller builds it this way.
     */
    public static BuildAgentToolVersion buildAgentInfo(Gradle gradle) {
        return BuildAgentToolVersion.of(
            BuildToolVersion.of(gradle.getGradleVersion()),
            BuildAgentVersion.of(CurrentBuildAgentVersion.get())
        );
    }

    /**
     * Layers the extension: raw implementation, lifecycle guard, build-scan facade made by
     * ObjectFactory around the guarded view, then the outer extension around that facade;
     * eventClock is null on the configuration-only path.
     */
    private static CreatedExtension createExtension(Gradle gradle, FeedbackReporter feedbackReporter, UserDataCapturer userDataCapturer, ObfuscationHolder<BuildScanDataObfuscation> obfuscators, BuildFinishedActions<BuildResult> buildFinishedActions, BuildScanPublishedActions<PublishedBuildScan> buildScanPublishedActions, BuildScanErrorHandler buildScanErrorActions, InteractiveTermsAgreement termsOfServiceAgreement, ServerConfig buildScanServer, PublishControl publishArbiter, BackgroundExecController backgroundExecController, EventClock eventClock) {
        RawBuildScanExtension rawExtension =
            new DefaultRawBuildScanExtension(
                userDataCapturer,
                obfuscators.obfuscation(),
                buildFinishedActions,
                buildScanPublishedActions,
                buildScanErrorActions,
                termsOfServiceAgreement,
                buildScanServer,
                publishArbiter,
                backgroundExecController,
                eventClock
            );

        // The guard holds both the raw extension (realExtension) and a guarded view; internal code
        // writes to the raw one, user code reaches only the guarded one.
        LifecycleGuardedExtension lifecycleController = new LifecycleGuardedExtension(rawExtension, feedbackReporter, backgroundExecController);

        ObjectFactory objectFactory = GradleServices.get(gradle, ObjectFactory.class);
        // ObjectFactory.newInstance lets Gradle decorate the class and inject the constructor
        // argument, rather than plain construction.
        BuildScanExtension buildScanExtension = objectFactory.newInstance(DelegatingBuildScanExtension.class, lifecycleController.guardedExtension);
        GradleEnterpriseExtension gradleEnterpriseExtension = objectFactory.newInstance(ExtensionImpl.class, buildScanExtension);

        return new CreatedExtension(lifecycleController, gradleEnterpriseExtension);
    }

    /**
     * True only for the outermost build; any nested build has a parent Gradle instance.
     */
    private static boolean isTopLevelBuild(Gradle gradle) {
        return gradle.getParent() == null;
    }

    /**
     * Quiet wins: -Dscan.quiet or log level QUIET gives a logger with no output; otherwise console
     * output, with error output turned off by -Dscan.quiet.error.
     */
    private static ScanLogger createLogger(Gradle gradle) {
        // Only the key's presence is checked, so -Dscan.quiet=false still selects the quiet
        // logger.
        boolean hasQuietOption = hasSystemProperty("scan.quiet", gradle) || isQuietLogLevel(gradle);
        if (hasQuietOption) {
            return new QuietScanLogger();
        } else {
            boolean hasQuietErrorOption = hasSystemProperty("scan.quiet.error", gradle);
            return new ConsoleScanLogger(gradle, !hasQuietErrorOption);
        }
    }

    private static boolean isQuietLogLevel(Gradle gradle) {
        return gradle.getStartParameter().getLogLevel().equals(LogLevel.QUIET);
    }

    /**
     * Checks three gates in order and stops at the first that fails: not allowed (silent), an
     * unsupported-environment message (reported), VCS mappings (reported).
     */
    private static boolean shouldCapture(CheckInResult checkInResult, FeedbackReporter feedbackReporter) {
        if (!checkInResult.isAllowed()) {
            return false;
        }

        String unsupportedMessage = checkInResult.unsupportedMessage();
        if (unsupportedMessage != null) {
            feedbackReporter.report(unsupportedMessage);
            return false;
        }

        if (hasVcsMappings(checkInResult)) {
            feedbackReporter.report("Build scan data will not be captured due to this build containing VCS mappings.");
            return false;
        }

        return true;
    }

    /**
     * ENABLED forces publishing and DISABLED suppresses it; any other request value leaves the
     * arbiter unchanged.
     */
    private static void applyScanRequest(ScanRequest scanRequest, PublishControl publishArbiter) {
        switch (scanRequest) {
            case ENABLED:
                publishArbiter.alwaysPublish();
                break;

            case DISABLED:
                publishArbiter.suppressPublish();
                break;
        }
    }

    private static boolean hasVcsMappings(CheckInResult checkInResult) {
        return checkInResult.hasVcsMappings();
    }

    /**
     * E.g. <gradle user home>/build-scan-data/<directory name of the agent version>, so each agent
     * version keeps its own data.
     */
    private static File userDataDir(Gradle gradle, BuildAgentVersion buildAgentVersion) {
        return new File(gradle.getGradleUserHomeDir(), "build-scan-data" + File.separator + buildAgentVersion.getVersion().getDirectoryName());
    }

    /**
     * Registers start-of-build events and attaches capturers; any Throwable, including an Error,
     * is handed to the worker rather than failing the build, and null is returned in that case.
     */
    private static ListeningCapturers<CaptureSwitch> startCapturers(Gradle gradle, BuildScanScopeIds buildScanScopeIds, SystemInfo systemInfo, FileRefFactory fileRefFactory, Worker worker, EventSink eventSink, EventClock eventClock, UserDataCapturer userDataCapturer, ExceptionDataStore exceptionDataStore, PluginMetadataExtractor pluginMetadataExtractor, BuildScanPluginsTracker buildScanPluginsTracker, ConfigurationResolutionDataStore configurationResolutionDataStore, DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore, UserCodeContext userCodeContext, CompileJavaDataStore compileJavaDataStore, BuildToolVersion gradleVersion, PublishControl publishArbiter) {
        ListeningCapturers<CaptureSwitch> listening = null;
        try {
            registerBuildStartEvents(worker, eventClock, eventSink, systemInfo, fileRefFactory, gradle, buildScanScopeIds);
            listening = attachCapturers(worker, eventSink, eventClock, gradle, fileRefFactory, pluginMetadataExtractor, buildScanPluginsTracker, configurationResolutionDataStore, exceptionDataStore, deprecatedUsageTraceDataStore, userCodeContext, compileJavaDataStore, gradleVersion, publishArbiter);
        } catch (Throwable e) {
            // Reported through the worker so the failure is recorded with the other capture work.
            worker.reportFailure(e);
        }
        // Runs even after a failure above, so system properties are still captured as user data,
        // stamped with the current time.
        SystemPropertiesCapturer.capture(systemInfo.systemProperties(), userDataCapturer, eventClock.now());
        return listening;
    }

    /**
     * Events here are stamped with Gradle's recorded build start time, not the current time, so
     * they mark the true start of the build even though setup runs later.
     */
    private static void registerBuildStartEvents(Worker worker, EventClock eventClock, EventSink eventSink, SystemInfo systemInfo, FileRefFactory fileRefFactory, Gradle gradle, BuildScanScopeIds buildScanScopeIds) {
        DaemonScanInfoService daemonScanInfoService = DaemonScanInfoService.forGradle(gradle);
        BuildScanBuildStartedTime buildScanBuildStartedTime = GradleServices.get(gradle, BuildScanBuildStartedTime.class);
        long buildStartedTime = buildScanBuildStartedTime.getBuildStartedTime();
        // Converts the raw start time from Gradle into this clock's timestamp type.
        Timestamp buildStartTime = eventClock.at(buildStartedTime);
        // Registration runs on the worker; the file-reference roots are snapshotted at that point.
        worker.submit(() -> {
            DaemonCapturer.register(worker, eventSink, eventClock, buildStartTime, daemonScanInfoService);
            BuildEnvironmentCapturer.register(eventSink, buildStartTime, gradle, systemInfo, daemonScanInfoService);
            FileRefRootsCapturer.register(eventSink, buildStartTime, fileRefFactory.snapshot());
            ScopeIdsCapturer.register(eventSink, buildStartTime, buildScanScopeIds);
        });
    }

    /**
     * Attaches one listener set to Gradle's build operations and registers each capturer against
     * it; the value returned by the callback, the input-file capture switch, becomes the switch of
     * the returned ListeningCapturers.
     */
    private static ListeningCapturers<CaptureSwitch> attachCapturers(Worker worker, EventSink eventSink, EventClock eventClock, Gradle gradle, FileRefFactory fileRefFactory, PluginMetadataExtractor pluginMetadataExtractor, BuildScanPluginsTracker buildScanPluginsTracker, ConfigurationResolutionDataStore configurationResolutionDataStore, ExceptionDataStore exceptionDataStore, DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore, UserCodeContext userCodeContext, CompileJavaDataStore compileJavaDataStore, BuildToolVersion gradleVersion, PublishControl publishArbiter) {
        // Boolean.getBoolean reads a JVM system property, so only a value of "true" (any case)
        // triggers the error.
        if (Boolean.getBoolean(TRIGGER_ATTACH_CAPTURERS_ERROR_PROPERTY)) {
            throw new Error("Synthetic attach capturers error.");
        }

        return ListeningCapturers.attach(worker, eventClock, gradle, gradleVersion, operations -> {
            // One id store shared by the task graph and task execution capturers so both give the
            // same id to the same task.
            IdStore<TaskIdentity> taskIdStore = taskIdStore();
            ProjectStructureCapturer.register(eventSink, operations, fileRefFactory);

            PublishingCapturer.register(eventSink, operations, publishArbiter);
            BuildPhaseCapturer.register(eventSink, operations);
            LoggingCapturer.register(eventSink, operations, exceptionDataStore);
            TaskGraphCapturer.register(eventSink, operations, taskIdStore, gradleVersion);
            TaskExecutionCapturer.register(eventSink, operations, taskIdStore, gradleVersion);
            CompileJavaCapturer.register(eventSink, operations, compileJavaDataStore, gradleVersion);
            // The only capturer that returns a handle; wireProjectConfiguration later turns it on
            // or off from the extension setting.
            CaptureSwitch captureSwitch = TaskInputsCapturer.create(eventSink, operations, fileRefFactory);
            WorkItemCapturer.register(eventSink, operations, exceptionDataStore);
            TestCapturer.register(eventSink, operations, exceptionDataStore);
            ArtifactsCapturer.register(eventSink, operations);
            // These four share userCodeContext: the tracker updates it as user code runs and the
            // capturers read it to tie events to the plugin or script applying them.
            PluginApplicationCapturer.register(eventSink, operations, pluginMetadataExtractor, buildScanPluginsTracker, userCodeContext);
            ScriptApplicationCapturer.register(eventSink, operations, userCodeContext, fileRefFactory);
            UserCodeExecutionCapturer.register(eventSink, operations, userCodeContext);
            UserCodeContextTracker.register(operations, userCodeContext, gradleVersion);
            ProblemsCapturer.register(eventSink, operations, exceptionDataStore);
            ConfigurationResolutionCapturer.register(eventSink, operations, configurationResolutionDataStore, fileRefFactory);
            BuildStageCapturer.register(eventSink, operations);
            BuildStageFailureCapturer.register(eventSink, operations, exceptionDataStore);
            DeprecatedUsageCapturer.register(eventSink, operations, deprecatedUsageTraceDataStore, gradleVersion);
            ScriptCompilationCapturer.register(eventSink, operations);
            return captureSwitch;
        });
    }

    /**
     * A new store per attach, so task ids are not shared between builds.
     */
    private static IdStore<TaskIdentity> taskIdStore() {
        return IdStores.create();
    }

    /**
     * Registers the end-of-build sequence; listening may be null when capturers failed to attach,
     * and all other arguments are shared with the capture path.
     */
    private static void registerBuildFinished(Gradle gradle, FeedbackReporter feedbackReporter, Worker worker, EventSink eventSink, EventClock eventClock, EventStreamSpooler eventStreamSpooler, BuildDataStore store, SystemInfo systemInfo, PublicHostnameHolder publicHostnameHolder, MemoryMonitor<MemoryPoolSnapshot_1_0> memoryMonitor, UserDataExclusionTracker userDataExclusionTracker, ObfuscationHolder<BuildScanDataObfuscation> obfuscators, BuildFinishedActions<BuildResult> buildFinishedActions, DumpController dumpController, Supplier<PublishController> publishControllerSupplier, PublishControl publishArbiter, LifecycleGuardedExtension extensionController, BuildScanPluginsTracker buildScanPluginsTracker, ConfigurationResolutionDataStore configurationResolutionDataStore, ScanLogger logger, ExceptionDataStore exceptionDataStore, DeprecatedUsageTraceDataStore deprecatedUsageTraceDataStore, UserCodeContext userCodeContext, CompileJavaDataStore compileJavaDataStore, @Nullable ListeningCapturers<CaptureSwitch> listening, BuildAgentToolVersion buildAgentInfo, ServerConfig mutableBuildScanServer, InteractiveTermsAgreement termsOfService) {
        BuildCompletion.register(gradle, result -> {
            // Closed first, so no more build operation events reach capturers while end data is
            // built.
            if (listening != null) {
                listening.close();
            }

            // User callbacks run before the guard is marked finished, so they can still use the
            // extension as during the build.
            buildFinishedActions.finish(result);
            extensionController.markBuildFinished();

            // Queued after-build work: warns about mixed plugin versions and, unless the arbiter
            // is disabled, drops user data that was excluded.
            worker.submitAfterBuild(() -> {
                reportMultipleVersions(buildScanPluginsTracker, feedbackReporter);
                if (!publishArbiter.isDisabled()) {
                    userDataExclusionTracker.discardExcluded();
                }
            });

            // One end timestamp taken on this thread and shared by both end capturers.
            Timestamp endOfBuildTimestamp = eventClock.now();

            worker.submitAfterBuild(() -> {
                ConfigurationResolutionEndCapturer.register(eventSink, endOfBuildTimestamp, configurationResolutionDataStore);
                // The public hostname is resolved here, with any problem sent to the feedback
                // reporter.
                BuildEndCapturer.register(eventSink, endOfBuildTimestamp, systemInfo, publicHostnameHolder.resolve(feedbackReporter::report), obfuscators, result, memoryMonitor, exceptionDataStore, deprecatedUsageTraceDataStore, userCodeContext.userCodeFilter, compileJavaDataStore);
            });

            // Hands the remaining worker tasks and spooled events over for collection before the
            // build is finished.
            SpoolHandle spooling = BuildScanFinalizer.spoolAndCollect(worker, eventStreamSpooler);

            // The dump flag is -Dscan.dump given on the command line; offline mode and whether the
            // build failed are passed along, and the publish controller is only created at this
            // point.
            BuildScanFinalizer.finishBuild(hasSystemProperty("scan.dump", gradle), feedbackReporter, eventClock, spooling, store, dumpController, publishControllerSupplier.get(), publishArbiter, logger, buildAgentInfo, mutableBuildScanServer, termsOfService, gradle.getStartParameter().isOffline(), result.getFailure() != null);
        });
    }

    /**
     * Picks the handler once, when the task is registered: -Dscan.dump selects writing the
     * previous build's data through the dump controller, otherwise it is published.
     */
    private static void registerPublishPrevious(Project project, ServerConfig mutableBuildScanServer, BuildDataStore store, DumpController dumpController, BiFunction<BuildAgentToolVersion, String, Supplier<PublishController>> publishControllerSupplierFunction, BuildAgentVersion buildAgentVersion, ScanLogger logger, InteractiveTermsAgreement termsOfServiceValidator) {
        PreviousBuildHandler previousBuildHandler = hasSystemProperty("scan.dump", project.getGradle())
            ? new DumpPreviousBuildHandler(store, dumpController)
            : new PreviousBuildPublisher(store, mutableBuildScanServer, publishControllerSupplierFunction, BuildToolType.GRADLE, buildAgentVersion, logger, termsOfServiceValidator);

        // The handler is attached as a task extension under its class name, which is how the task
        // finds it.
        TaskRegistrar.registerTask(project.getTasks(), PUBLISH_PREVIOUS_TASK, PublishPreviousBuildTask.class, given -> {
            given.setGroup("Gradle Enterprise");
            given.setDescription("Publishes the data captured by the last build.");
            // Never up to date, so the task runs every time it is requested.
            given.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            given.getExtensions().add(PreviousBuildHandler.class.getName(), previousBuildHandler);
        });
    }

    /**
     * Registers a task of the publish task type and attaches the provisioning logic as an
     * extension keyed by ProvisionAccessKeyTask's class name; the task is always rerun.
     */
    private static void registerProvisionTask(final Project project, final ServerConfig buildScanServer, final FeedbackReporter feedbackReporter, final BuildAgentToolVersion buildAgentInfo,
                                              final File accessKeysFile, final SystemInfo systemInfo, final PublicHostnameHolder publicHostnameHolder) {
        TaskRegistrar.registerTask(project.getTasks(), PROVISION_KEY_TASK, BuildScanPublishTask.class, given -> {
            given.setGroup("Gradle Enterprise");
            given.setDescription("Provisions a new access key for this build environment.");
            given.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            given.getExtensions().add(ProvisionAccessKeyTask.class.getName(),
                new ProvisionAccessKeyTask(feedbackReporter, buildScanServer, buildAgentInfo, accessKeysFile, systemInfo, publicHostnameHolder));
        });
    }

    /**
     * Checks only -D arguments from the command line, by key presence; values are ignored.
     */
    private static boolean hasSystemProperty(String propName, Gradle gradle) {
        return gradle.getStartParameter().getSystemPropertiesArgs().containsKey(propName);
    }

    /**
     * Warns when more than one plugin version was applied, e.g. versions {a, b} give a two-item
     * list and name the primary version that captured the data; one version gives no output.
     */
    private static void reportMultipleVersions(BuildScanPluginsTracker pluginApplicationRecorder, FeedbackReporter feedbackReporter) {
        Set<String> allVersions = pluginApplicationRecorder.versions();

        if (allVersions.size() > 1) {
            PluginFacade pluginFacade = pluginApplicationRecorder.pluginFacade;
            feedbackReporter.report(MessageText.joinLines(new String[]{
                "",
                "WARNING: Several versions of the " + pluginFacade.pluginName + " plugin were applied: [" + MessageText.join(allVersions, ", ") + "].",
                "The build scan data was captured by version [" + pluginApplicationRecorder.primaryVersion() + "].",
                "This is often caused by multiple init scripts and/or build scripts applying the plugin."
            }));
        }
    }

}
