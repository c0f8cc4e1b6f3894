/*
 * Applies the build scan plugin to a root project. It first checks where, when and on which Gradle
 * version it is applied, then decides whether this build may capture scan data. The same
 * ServerSettings, LicenseAgreement, BuildClock, action lists and user-data sink are handed to the
 * buildScan extension, to the publishing chain and to the build listeners, so values that build
 * scripts set reach the publisher when the build ends. When capture is allowed, events are written
 * to a spool file for this build and BuildFinishedListener2 completes the scan. Otherwise only
 * BuildFinishedListener is added. Package-private static helpers read options, test build results,
 * log warnings and close streams.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.PrecedingPluginsCheck;
import com.torronix.scan.plugin.internal.PluginVersionRegistry;
import com.torronix.scan.plugin.internal.PropertyLookup;
import com.torronix.scan.plugin.internal.PropertyValueState;
import com.torronix.scan.plugin.internal.ScanCompletionHandler;
import com.torronix.scan.plugin.internal.ScanLogger;
import com.torronix.scan.plugin.internal.api.BuildFinishedActions;
import com.torronix.scan.plugin.internal.api.BuildScanExtensionImpl;
import com.torronix.scan.plugin.internal.api.BuildScanExtensionProxy;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.api.ForwardingBuildScanExtension;
import com.torronix.scan.plugin.internal.api.LicenseAgreement;
import com.torronix.scan.plugin.internal.api.PublishKeySettings;
import com.torronix.scan.plugin.internal.api.ServerSettings;
import com.torronix.scan.plugin.internal.capture.buildinfo.BuildInfo;
import com.torronix.scan.plugin.internal.capture.buildcache.CacheActions;
import com.torronix.scan.plugin.internal.clock.BuildClock;
import com.torronix.scan.plugin.internal.dependencies.ResolutionDataCollector;
import com.torronix.scan.plugin.internal.capture.evaluation.BuildScanDumper;
import com.torronix.scan.plugin.internal.download.EnvironmentInfo;
import com.torronix.scan.plugin.internal.capture.events.EventTypes;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactoryBuilder;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.userdata.PendingCapture;
import com.torronix.scan.plugin.internal.userdata.UserDataSink;
import com.torronix.scan.plugin.internal.userdata.UserDataWarningReporter;
import com.torronix.scan.plugin.internal.userdata.ViolationReporter;
import com.torronix.scan.plugin.internal.dump.DataDumper;
import com.torronix.scan.plugin.internal.enablement.ScanEnablement;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.event.time.BuildClockFactory;
import com.torronix.scan.plugin.internal.event.time.Clock;
import com.torronix.scan.plugin.internal.events.spool.EventStreamSpooler;
import com.torronix.scan.plugin.internal.events.store.EventStore;
import com.torronix.scan.plugin.internal.events.store.FileEventStore;
import com.torronix.scan.plugin.internal.operations.TypedListener;
import com.torronix.scan.plugin.internal.meta.CurrentPluginVersion;
import com.torronix.scan.plugin.internal.logging.LogOutput;
import com.torronix.scan.plugin.internal.logging.LoggingClasses;
import com.torronix.scan.plugin.internal.logging.NoOpLogOutput;
import com.torronix.scan.plugin.internal.logging.StyledLogOutput;
import com.torronix.scan.plugin.internal.publish.GatedPublisher;
import com.torronix.scan.plugin.internal.publish.PublishPreviousAction;
import com.torronix.scan.plugin.internal.publish.PublishPreviousTask;
import com.torronix.scan.plugin.internal.publish.PublishStrategy;
import com.torronix.scan.plugin.internal.publish.ScanPublisher;
import com.torronix.scan.plugin.internal.reflect.MethodInvoker;
import com.torronix.scan.plugin.internal.reflect.Reflect;
import com.torronix.scan.plugin.internal.serialization.Serializer;
import com.torronix.scan.plugin.internal.serialization.SerializerRegistry;
import com.torronix.scan.plugin.internal.serialization.Serializers;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;
import com.torronix.scan.plugin.internal.version.PluginVersion2;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.initialization.Settings;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.ExtensionContainer;
import org.gradle.api.specs.Spec;
import org.gradle.internal.classpath.Instrumented;

public final class BuildScanPlugin implements Plugin<Project> {

    /**
     * A single shared spec that always answers false, so the publish-previous task is never
     * treated as up to date and runs each time it is requested.
     */
    private static final Spec<Task> NEVER_UP_TO_DATE = new NeverUpToDateSpec();

    /**
     * Looks the key up only in the -D arguments of this build's start parameter. An unrecognized
     * value is logged with its key and value, and the result is whatever that state's isEnabled
     * returns, so a bad value does not fail the build.
     */
    static boolean readBooleanOption(String key, Project project, ScanLogger logger) {
        PropertyLookup result = PropertyLookup.lookup(key, project.getGradle().getStartParameter().getSystemPropertiesArgs());
        if (result.state == PropertyValueState.VALUE_UNRECOGNIZED) {
            logger.warn(String.format("Unrecognized value of '%s' system property: %s.\n", result.key, result.value));
        }
        return result.state.isEnabled();
    }

    /**
     * The checks run in a fixed order. Wrong project, an already-evaluated project and Gradle
     * older than 2.0 each throw. A repeated application returns before anything is created, so no
     * second extension, task or listener is registered.
     */
    @Override
    public final void apply(Project project) {
        Gradle gradle = project.getGradle();
        final GradleVersion2 gradleVersion = GradleVersion2.parse(gradle.getGradleVersion());
        final PluginVersion2 pluginVersion = PluginVersion2.parse(CurrentPluginVersion.get());
        // If the scan.exception system property is present with any value, a stack trace is
        // printed to standard output and apply continues normally.
        String systemProperty = Instrumented.systemProperty("scan.exception", "com.torronix.scan.plugin.BuildScanPlugin");
        if (systemProperty != null) {
            new RuntimeException("error for testing").printStackTrace(System.out);
        }

        // Restricting the plugin to the root project means the buildScan extension and the publish
        // task exist once per build.
        if (!project.equals(project.getRootProject())) {
            throw new BuildScanException("The build scan plugin can only be applied to the root project.");
        }

        // getExecuted is true once the project has been evaluated, so applying the plugin from
        // afterEvaluate or later fails here instead of capturing partial data.
        if (project.getState().getExecuted()) {
            throw new BuildScanException(BuildScanUtils.join(new String[]{
                    "The build scan plugin must be applied early in the build lifecycle.",
                    "Fixing this problem requires changing how you are applying the build scan plugin to your build.",
                    "",
                    "Please see https://docs.example/scans/help/plugin-late-apply for how to resolve this problem."
            }));
        }

        // The parsed version is compared, not the string. For example, 1.12 fails this check and
        // its number is quoted in the message.
        if (!gradleVersion.isAtLeast(GradleVersions.GRADLE_2_0)) {
            throw new UnsupportedGradleVersionException(BuildScanUtils.join(new String[]{
                    "The build scan plugin requires Gradle 2.0 or later.",
                    "You are currently using Gradle " + gradleVersion.getNumber() + ".",
                    "Please upgrade to a later version of Gradle (see: https://gradle.org/download)."
            }));
        }

        // A match here returns silently, which makes a second apply call harmless.
        if (isAlreadyApplied(project)) {
            return;
        }

        BuildInfo buildInfo = BuildInfo.create();
        final ScanLogger scanLogger = ScanLogger.create(gradle, gradleVersion);
        EnvironmentInfo environmentInfo = EnvironmentInfo.create();
        FileRefFactory fileRefFactory = new FileRefFactoryBuilder()
                .rootDir(gradle.getRootProject().getRootDir())
                .userHome(gradle.getGradleUserHomeDir())
                .build();

        LoggingClasses loggingClasses = LoggingClasses.forGradle(gradle, gradleVersion);
        // With scan.quiet enabled, all styled console output is dropped, including the
        // configuration-problem message that ConfigurationGate prints.
        LogOutput styledOutput = readBooleanOption("scan.quiet", project, scanLogger)
                ? new NoOpLogOutput()
                : StyledLogOutput.create(loggingClasses, project.getGradle());
        boolean captureScanData = false;
        // Only the outermost build, whose Gradle has no parent, may capture. A nested build never
        // does.
        if (gradle.getParent() == null) {
            captureScanData = true;
        }
        // Enablement is resolved only for a top-level build and stays null otherwise. The switch
        // further down reads it only when shouldCaptureScanData is true, which requires this same
        // flag, so the null never reaches the switch.
        ScanEnablement scanEnablement = captureScanData
                ? ScanEnablement.resolve(gradle, gradleVersion, scanLogger)
                : null;

        if (captureScanData) {
            Project project2 = project;
            ScanLogger scanLogger2 = scanLogger;
            GradleVersion2 gradleVersion2 = gradleVersion;
            boolean surfaceDataActive = false;

            Gradle toplevelGradle = project2.getGradle();
            // The three exclusions are tested in order and only the first match is warned about.
            // For example, a continuous build that also has included builds logs only the
            // continuous-build warning. Each feature is queried only on Gradle versions that have
            // it.
            if (gradleVersion2.isAtLeast(GradleVersions.CONTINUOUS_BUILD)
                    && toplevelGradle.getStartParameter().isContinuous()) {
                scanLogger2.warn("Build scan data will not be captured due to this build being part of a Continuous Build.");
            } else if (gradleVersion2.isAtLeast(GradleVersions.COMPOSITE_BUILD)
                    && hasIncludedBuilds(toplevelGradle)) {
                scanLogger2.warn("Build scan data will not be captured due to this build being a Composite Build.");
            } else if (gradleVersion2.isAtLeast(GradleVersions.VCS_MAPPINGS)
                    && hasVcsMappings(toplevelGradle)) {
                scanLogger2.warn("Build scan data will not be captured due to this build containing VCS mappings.");
            } else {
                surfaceDataActive = true;
            }

            // Capture stays on only if none of the exclusions matched.
            captureScanData = surfaceDataActive;
        }
        final boolean shouldCaptureScanData = captureScanData;
        UserDataSink userDataSink;
        ViolationReporter violationReporter;
        UserDataWarningReporter userDataWarningReporter = null;
        EventWriter eventWriter = null;
        // When capturing, an EventWriter spools events, and one UserDataWarningReporter serves
        // both as the pending sink's warning target and as the violation reporter. Otherwise the
        // sink comes from createNoOp and violations go to ViolationReporter.NONE.
        if (shouldCaptureScanData) {
            eventWriter = createDataSink(project.getGradle(), gradleVersion, pluginVersion);
            userDataWarningReporter = new UserDataWarningReporter(scanLogger);
            userDataSink = PendingCapture.create(eventWriter, userDataWarningReporter);
            violationReporter = userDataWarningReporter;
        } else {
            userDataSink = PendingCapture.createNoOp();
            violationReporter = ViolationReporter.NONE;
        }
        CacheActions cacheActions = new CacheActions();
        BuildFinishedActions buildFinishedActions = new BuildFinishedActions(scanLogger);
        BuildScanPublishedActions buildScanPublishedActions = new BuildScanPublishedActions(scanLogger);
        LicenseAgreement licenseAgreement = LicenseAgreement.create(gradle, gradleVersion, styledOutput);
        ServerSettings serverSettings = new ServerSettings();
        // The publish key comes from the scan.publishKey system property through EnvironmentInfo.
        PublishKeySettings publishKeySettings = new PublishKeySettings(environmentInfo.getSystemProperty("scan.publishKey"));
        BuildClock buildClock = new BuildClock();
        // The extension shares these exact instances with the publisher, the gate and the finish
        // listener, so settings made in a buildScan block are visible when publishing.
        BuildScanExtensionImpl buildScanExtensionImpl = new BuildScanExtensionImpl(
                userDataSink,
                buildFinishedActions,
                buildScanPublishedActions,
                licenseAgreement,
                serverSettings,
                publishKeySettings,
                buildClock
        );

        BuildScanExtensionProxy buildScanExtensionProxy = new BuildScanExtensionProxy(buildScanExtensionImpl, scanLogger);
        ExtensionContainer ext = project.getExtensions();
        // Scripts reach the extension as buildScan. The forwarding class is constructed with the
        // proxy's extension, so script calls go through the proxy.
        ext.create("buildScan", ForwardingBuildScanExtension.class, buildScanExtensionProxy.extension);

        // The event store uses the same directory for each plugin version as the spool files
        // created in createDataSink.
        FileEventStore fileEventStore = new FileEventStore(getScanDataDir(gradle, pluginVersion));
        BuildScanDumper dumper = new BuildScanDumper(project.getRootDir(), styledOutput, gradleVersion, pluginVersion);

        PublishStrategy publishStrategy = ScanPublisher.create(
                styledOutput,
                serverSettings,
                gradleVersion,
                pluginVersion,
                publishKeySettings
        );
        // Publishing goes through ConfigurationGate, which can refuse because of a server or
        // license problem before publishStrategy is used.
        GatedPublisher gatedPublisher = new GatedPublisher(
                publishStrategy,
                new ConfigurationGate(licenseAgreement, serverSettings, styledOutput)
        );
        // With scan.dump enabled, the previous build's data is dumped to files instead of being
        // published.
        ScanCompletionHandler completionHandler = readBooleanOption("scan.dump", project, scanLogger)
                ? new DataDumper(fileEventStore, dumper)
                : new PublishPreviousAction(
                fileEventStore,
                gatedPublisher,
                buildScanPublishedActions
        );
        // This task is created whether or not this build captures data, because it works on data
        // stored by an earlier build.
        PublishPreviousTask publishPreviousTask = project.getTasks().create("buildScanPublishPrevious", PublishPreviousTask.class);
        publishPreviousTask.setGroup("Build scan");
        publishPreviousTask.setDescription("Publishes the data captured by the last build to the build scan server.");
        publishPreviousTask.getOutputs().upToDateWhen(NEVER_UP_TO_DATE);
        // The handler is attached as an extension keyed by ScanCompletionHandler's class name, so
        // that name is the lookup key.
        publishPreviousTask.getExtensions().add(ScanCompletionHandler.class.getName(), completionHandler);
        // Lets the build clock know when the publish-previous task is part of this build's task
        // graph.
        gradle.getTaskGraph().addTaskExecutionGraphListener(new PreviousTaskGraphListener(publishPreviousTask, buildClock));

        if (shouldCaptureScanData) {
            // ENABLED requests a start and DISABLED locks the clock. Any other value leaves the
            // clock untouched.
            switch (scanEnablement) {
                case ENABLED:
                    buildClock.markStartRequested();
                    break;
                case DISABLED:
                    buildClock.lock();
                    break;
                default:
                    break;
            }
            applyShouldCaptureScanData(
                    project,
                    loggingClasses,
                    gradleVersion,
                    styledOutput,
                    eventWriter,
                    this,
                    fileEventStore,
                    buildInfo,
                    scanLogger,
                    fileRefFactory,
                    environmentInfo,
                    userDataSink,
                    violationReporter,
                    cacheActions,
                    buildFinishedActions,
                    buildScanPublishedActions,
                    dumper,
                    gatedPublisher,
                    buildClock,
                    buildScanExtensionProxy
            );
        } else {
            // Without capture, only the extension's finish marker and the cache actions run at
            // build end.
            gradle.addBuildListener(new BuildFinishedListener(buildScanExtensionProxy, cacheActions));
        }

    }

    private static boolean hasIncludedBuilds(Gradle gradle) {
        Collection<?> includedBuilds = gradle.getIncludedBuilds();
        // A null collection counts the same as an empty one.
        return includedBuilds != null && !includedBuilds.isEmpty();
    }

    // Checks reflectively whether the settings' source control declares VCS mapping rules.
    private static boolean hasVcsMappings(Gradle gradle) {
        // Every reflective step returns false as soon as a class, method or value is missing, so a
        // Gradle without source-control support reports no mappings instead of failing. Classes
        // are loaded through the Gradle object's class loader.
        SettingsInternal settings = ((GradleInternal) gradle).getSettings();
        ClassLoader classLoader = gradle.getClass().getClassLoader();
        Class<?> sourceControlType = Reflect.loadClass("org.gradle.vcs.SourceControl", classLoader);
        if (sourceControlType == null) {
            return false;
        }
        MethodInvoker getSourceControl = Reflect.findMethod(Settings.class, "getSourceControl", sourceControlType, new Class[0]);
        if (getSourceControl == null) {
            return false;
        }
        Object sourceControl = getSourceControl.invoke(settings);
        if (sourceControl == null) {
            return false;
        }
        Class<?> vcsMappingsType = Reflect.loadClass("org.gradle.vcs.VcsMappings", classLoader);
        if (vcsMappingsType == null) {
            return false;
        }
        MethodInvoker getVcsMappings = Reflect.findMethod(sourceControlType, "getVcsMappings", vcsMappingsType, new Class[0]);
        if (getVcsMappings == null) {
            return false;
        }
        Object vcsMappings = getVcsMappings.invoke(sourceControl);
        if (vcsMappings == null) {
            return false;
        }
        Class<?> vcsMappingsInternalType = Reflect.loadClass("org.gradle.vcs.internal.VcsMappingsInternal", classLoader);
        if (vcsMappingsInternalType == null) {
            return false;
        }
        MethodInvoker hasRules = Reflect.findMethod(vcsMappingsInternalType, "hasRules", boolean.class, new Class[0]);
        // A missing hasRules method also yields false. Otherwise its boxed result is unboxed.
        return hasRules != null && ((Boolean) hasRules.invoke(vcsMappings)).booleanValue();
    }

    /**
     * Only reached when capturing, so eventWriter is not null. Listener registration runs in try
     * and registerBuildListener in finally, so the finish listener is added even if registration
     * throws; the exception still propagates afterwards.
     */
    private static void applyShouldCaptureScanData(
            final Project projectParameter
            , final LoggingClasses loggingClassesParameter
            , final GradleVersion2 gradleVersion
            , final LogOutput outputLogParameter
            , EventWriter eventWriterParameter
            , final BuildScanPlugin buildScanPluginParameter
            , final FileEventStore fileEventStoreParameter
            , final BuildInfo buildInfo
            , final ScanLogger scanLoggerParameter
            , final FileRefFactory fileRefFactoryParameter
            , final EnvironmentInfo environmentInfoParameter
            , UserDataSink userDataSinkParameter
            , ViolationReporter violationReporterParameter
            , CacheActions cacheActionsParameter
            , BuildFinishedActions buildFinishedActionsParameter
            , BuildScanPublishedActions buildScanPublishedActions
            , BuildScanDumper dumper
            , PublishStrategy publishStrategy
            , BuildClock buildClock
            , BuildScanExtensionProxy buildScanExtensionProxy
    ) {
        GradleVersion2 gradleVersion2 = gradleVersion;
        Project project = projectParameter;
        EventWriter eventWriter = eventWriterParameter;

        // The version registry, plugin-order check and resolution collector are shared by the
        // config action and the finish listener.
        PluginVersionRegistry pluginVersionRegistry = new PluginVersionRegistry();
        PrecedingPluginsCheck precedingPluginsCheck = PrecedingPluginsCheck.create(project);
        ResolutionDataCollector resolutionDataCollector = new ResolutionDataCollector();

        try {
            Gradle gradleParameter2 = project.getGradle();
            // The event time is built on the writer's own clock, so the events and the writer use
            // the same time base.
            EventTime eventTime = BuildClock.create(gradleParameter2, gradleVersion, eventWriter.getClock());
            TypedListener.register(eventWriter, gradleParameter2, gradleVersion, new BuildScanConfigAction(
                    buildScanPluginParameter,
                    project,
                    gradleVersion2,
                    gradleParameter2,
                    eventWriter,
                    eventTime,
                    fileRefFactoryParameter,
                    environmentInfoParameter,
                    userDataSinkParameter,
                    cacheActionsParameter,
                    loggingClassesParameter,
                    pluginVersionRegistry,
                    resolutionDataCollector
            ));

        } finally {
            registerBuildListener(
                    project,
                    gradleVersion,
                    scanLoggerParameter,
                    eventWriter,
                    fileEventStoreParameter,
                    buildInfo,
                    violationReporterParameter,
                    cacheActionsParameter,
                    buildFinishedActionsParameter,
                    buildScanPublishedActions,
                    dumper,
                    publishStrategy,
                    buildClock,
                    buildScanExtensionProxy,
                    precedingPluginsCheck,
                    pluginVersionRegistry,
                    resolutionDataCollector,
                    outputLogParameter
            );
        }
    }

    /**
     * Each call spools to a new file named with a random UUID, for example
     * build-scan-data/<normalized version>/spool/<uuid>.scan under the Gradle user home. An
     * IOException becomes a BuildScanException with the cause kept.
     */
    private static EventWriter createDataSink(Gradle gradle, GradleVersion2 gradleVersion, PluginVersion2 pluginVersion) {
        EventStreamSpooler spooler;
        try {
            String id = UUID.randomUUID().toString();
            File file = new File(getScanDataDir(gradle, pluginVersion), String.format("spool/%s.scan", id));
            spooler = new EventStreamSpooler(file);
        } catch (IOException e) {
            throw new BuildScanException("Failed to create build scan data file.", e);
        }
        Clock clock = BuildClockFactory.create(gradle, gradleVersion);
        return new EventWriter(clock, spooler);
    }

    private static File getScanDataDir(Gradle gradle, PluginVersion2 pluginVersion) {
        // The version is normalized before its number is used as the directory name, so all
        // versions that normalize to the same value share one data directory.
        return new File(gradle.getGradleUserHomeDir(), "build-scan-data/" + pluginVersion.normalize().getNumber());
    }

    private static void registerBuildListener(
            Project project,
            GradleVersion2 gradleVersion,
            ScanLogger scanLoggerParameter,
            EventWriter eventWriter,
            EventStore fileEventStoreParameter,
            BuildInfo buildInfo,
            ViolationReporter violationReporter,
            CacheActions cacheActionsParameter,
            BuildFinishedActions buildFinishedActionsParameter,
            BuildScanPublishedActions buildScanPublishedActions,
            BuildScanDumper dumper,
            PublishStrategy publishStrategy,
            BuildClock buildClock,
            BuildScanExtensionProxy buildScanExtensionProxy,
            PrecedingPluginsCheck precedingPluginsCheck,
            PluginVersionRegistry pluginVersionRegistry,
            ResolutionDataCollector resolutionDataCollector,
            LogOutput outputLogParameter) {

        Gradle gradle = project.getGradle();
        // BuildFinishedListener2 receives every collaborator gathered so far, and the build-end
        // work happens in it.
        gradle.addBuildListener(new BuildFinishedListener2(
                buildFinishedActionsParameter,
                eventWriter,
                buildScanExtensionProxy,
                buildClock,
                gradleVersion,
                gradle,
                scanLoggerParameter,
                resolutionDataCollector,
                buildInfo,
                precedingPluginsCheck,
                pluginVersionRegistry,
                violationReporter,
                cacheActionsParameter,
                project,
                dumper,
                publishStrategy,
                buildScanPublishedActions,
                outputLogParameter,
                fileEventStoreParameter
        ));
    }

    /**
     * Plugins are matched by class name, not by class identity, so a copy of this plugin loaded by
     * another class loader also counts as applied.
     */
    private static boolean isAlreadyApplied(Project project) {
        for (Plugin appliedPlugin : project.getPlugins()) {
            if (appliedPlugin.getClass().getName().equals(BuildScanPlugin.class.getName())) {
                return true;
            }
        }
        return false;
    }

    static Serializer createSerializer() {
        // The serializer covers every type listed in EventTypes.ALL.
        return Serializers.create(SerializerRegistry.of(EventTypes.ALL));
    }

    /**
     * On Gradle versions before BUILD_RESULT_ACTION the action cannot be read, so every result
     * counts as a build. Upper-casing with Locale.ROOT keeps the match independent of the default
     * locale.
     */
    static boolean isBuildAction(org.gradle.BuildResult result, GradleVersion2 gradleVersion) {
        if (gradleVersion.isAtLeast(GradleVersions.BUILD_RESULT_ACTION)) {
            return result.getAction().toUpperCase(Locale.ROOT).equals("BUILD");
        }
        return true;
    }

    /**
     * Only warns. Capture continues even when other plugins were applied first.
     */
    static void warnIfAppliedLate(PrecedingPluginsCheck precedingPluginsCheck, ScanLogger scanLogger) {
        if (precedingPluginsCheck.hasPrecedingPlugins()) {
            scanLogger.warn(BuildScanUtils.join(new String[]{
                    "",
                    "WARNING: The build scan plugin was applied after other plugins.",
                    "The captured data is more comprehensive when the build scan plugin is applied first.",
                    "",
                    "Please see https://docs.example/scans/help/plugin-late-apply for how to resolve this problem."
            }));
        }
    }

    static void warnIfMultipleVersionsApplied(PluginVersionRegistry pluginVersionRegistry, ScanLogger scanLogger) {
        Set appliedVersions = pluginVersionRegistry.getAppliedVersions();
        // Warns only when more than one version was recorded. The message lists them all and names
        // the version that captured the data.
        if (appliedVersions.size() > 1) {
            scanLogger.warn(BuildScanUtils.join(new String[]{
                    "",
                    "WARNING: Several versions of the build scan plugin were applied: ["
                            + BuildScanUtils.joinWith(appliedVersions, ", ") + "].",
                    "The build scan data was captured by version [" + pluginVersionRegistry.getCapturingVersion() + "].",
                    "This is often caused by multiple init scripts and/or build scripts applying the plugin."
            }));
        }
    }

    /**
     * Null is allowed, and any exception from close is swallowed so cleanup cannot fail the
     * caller.
     */
    static void closeQuietly(EventStream eventStream) {
        if (eventStream != null) {
            try {
                eventStream.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * A failed store is swallowed, and the finally block closes the stream whether storing
     * succeeded or not. A null stream does nothing.
     */
    static void storeAndClose(long timestamp, EventStream eventStream, EventStore eventStore) {
        if (eventStream != null) {
            try {
                eventStore.store(timestamp, eventStream);
            } catch (Exception e) {
                // ignored
            } finally {
                closeQuietly(eventStream);
            }
        }
    }

}
