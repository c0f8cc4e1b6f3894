/*
 * Builds the per-build PluginService when Gradle calls create. It first reads the configuration
 * inputs with Gradle's input tracking off and makes a BuildState, then registers start-of-build
 * events, daemon status, resource sampling and end-of-build emitters against that state's worker
 * and event sink. The same capture objects (plugin info, annotation processors, artifact-cache
 * registry, stack traces) go into a BuildContext behind the operation listener and into the finish
 * actions, so what they gather during the build is emitted at its end. Three fields are transient
 * and so are left out when the factory is serialized.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.agent.deprecation.DeprecationReporter;
import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration.CaptureConfiguration;
import com.torronix.enterprise.agent.config.ConfigurationInputs;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.ConfigurationInputTrackingSupplier;
import com.torronix.scan.plugin.internal.PluginFacade;
import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.buildstart.BuildStartedEvents;
import com.torronix.scan.eventmodel.AnnotationProcessorExecutionData_1_0;
import com.torronix.scan.eventmodel.BuildAgent_1_0;
import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.plugin.internal.annotations.AnnotationProcessorCollector;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.capture.deprecation.StackTraceRecorder;
import com.torronix.scan.plugin.internal.capture.plugin.info.PluginInfo;
import com.torronix.scan.plugin.internal.daemon.DaemonInfo;
import com.torronix.scan.plugin.internal.daemon.DaemonStatusEmitter;
import com.torronix.scan.plugin.internal.download.EnvironmentInfo;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.eventmodel.FileRefRoots_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.logging.LoggerAdapter;
import com.torronix.scan.plugin.internal.resourceusage.ResourceUsageEvents;
import com.torronix.scan.plugin.internal.version.GradleVersion2;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import org.gradle.api.internal.GradleInternal;
import org.gradle.api.logging.Logging;
import org.gradle.internal.enterprise.GradleEnterprisePluginBuildState;
import org.gradle.internal.enterprise.GradleEnterprisePluginConfig;
import org.gradle.internal.enterprise.GradleEnterprisePluginRequiredServices;
import org.gradle.util.GradleVersion;

/**
 * Creates the plugin service when Gradle accepts the check-in, with what the plugin application
 * knows about the build.
 */
public final class PluginServiceFactory implements Serializable {

    private final BuildAgentToolVersion agentVersion;
    private final PluginFacade pluginFacade;
    private final File gradleHomeDir;
    private final File gradleUserHome;
    private final File userHome;
    private final File buildProjectDir;
    private final boolean multi;
    /**
     * Transient, like gradleServices and deprecations, so Java serialization skips it; only the
     * instance made by the constructor holds these three.
     */
    private final transient LazyConfiguration lazyConfiguration;
    private final UserSpecifiedHeaders userSpecifiedHeaders;
    private final transient BuildServices gradleServices;
    private final transient DeprecationReporter deprecations;

    public PluginServiceFactory(
        BuildAgentToolVersion agentVersion,
        PluginFacade pluginFacade,
        File gradleHomeDir,
        File gradleUserHome,
        File userHome,
        File buildProjectDir,
        boolean multi,
        LazyConfiguration lazyConfiguration,
        UserSpecifiedHeaders userSpecifiedHeaders,
        BuildServices gradleServices,
        DeprecationReporter deprecations
    ) {
        this.agentVersion = agentVersion;
        this.pluginFacade = pluginFacade;
        this.gradleHomeDir = gradleHomeDir;
        this.gradleUserHome = gradleUserHome;
        this.userHome = userHome;
        this.buildProjectDir = buildProjectDir;
        this.multi = multi;
        this.lazyConfiguration = lazyConfiguration;
        this.userSpecifiedHeaders = userSpecifiedHeaders;
        this.gradleServices = gradleServices;
        this.deprecations = deprecations;
    }

    /**
     * Each call builds a fresh BuildState and fresh capture objects; only the fields above are
     * shared between calls.
     */
    public PluginService create(GradleEnterprisePluginConfig config, GradleEnterprisePluginRequiredServices requiredServices, GradleEnterprisePluginBuildState buildState) {
        // The inputs are built once per call inside the untracked section and handed to BuildState
        // below.
        ConfigurationInputs inputs = ConfigurationTrackers.fromRequiredServices(requiredServices)
            .withConfigurationInputTrackingDisabled(() -> new ConfigurationInputTrackingSupplier(gradleUserHome).create());
        // The logger is named from the facade's loggerName. Clock reads go through
        // buildState::getCurrentTime, the same time source the end-of-build emitters below stamp
        // their events with.
        BuildState state = new BuildState(
            agentVersion,
            lazyConfiguration,
            userSpecifiedHeaders,
            config.isAutoApplied(),
            buildState.getBuildInvocationId(),
            gradleUserHome,
            buildProjectDir,
            new LoggerAdapter(Logging.getLogger(pluginFacade.loggerName), false),
            inputs,
            requiredServices.getUserInputHandler(),
            buildState::getCurrentTime
        );
        // The build environment and the daemon's state, at the time the build started.
        GradleInternal gradle = gradleServices.get(GradleInternal.class);
        // The running Gradle's version is parsed twice: into GradleVersion2 here for the start
        // events and daemon info, and into BuildAgentVersion below for PluginInfo and the
        // BuildContext environment.
        GradleVersion2 gradleVersion = GradleVersion2.parse(GradleVersion.current().getVersion());
        DaemonInfo daemonInfo = DaemonInfo.create(gradleVersion, gradle, gradle.getClass().getClassLoader());
        Timestamp started = Timestamp.of(buildState.getBuildStartedTime());
        // The build agent is held back to the end of the build and written then, at its start time,
        // with the obfuscation set by then (also in the settings script) applied.
        AtomicReference<BuildAgent_1_0> agent = new AtomicReference<>();
        // Every event BuildStartedEvents emits passes this sink. A BuildAgent_1_0 is stored in the
        // reference rather than written, and any other data goes straight to state.eventSink; if
        // several agent events arrive, only the last one set is kept.
        EventSink startSink = (timestamp, data) -> {
            if (data instanceof BuildAgent_1_0) {
                agent.set((BuildAgent_1_0) data);
            } else {
                state.eventSink.emit(timestamp, data);
            }
        };
        BuildStartedEvents.register(state.worker, startSink, started, gradle, EnvironmentInfo.create(), daemonInfo, gradleVersion);
        // agent.get() runs inside the submitted task, so the reference is read when the worker
        // runs it, and an agent set at any time before then is picked up.
        state.afterBuildFinishedActions.add(() -> state.worker.submit(() -> state.eventSink.emit(started, state.obfuscated(agent.get()))));
        // Daemon status uses the same DaemonInfo and start timestamp as the start events and reads
        // the current time through the build state's clock.
        DaemonStatusEmitter.register(state.worker, state.eventSink, buildState::getCurrentTime, started, daemonInfo);
        // The machine's resources are sampled from here to the end of the build, on the capture's
        // worker like every event.
        EventSink workerSink = (timestamp, data) -> state.worker.submit(() -> state.eventSink.emit(timestamp, data));
        // Unlike startSink, workerSink turns each emit into a worker task. Sampling is bound to
        // buildFinishedActions, gets its own tracker from the required services, and gets a
        // supplier that asks the lazy configuration whether resource usage is captured only when
        // the supplier is called.
        ResourceUsageEvents.register(state.buildFinishedActions, workerSink, () -> Timestamp.of(buildState.getCurrentTime()), state.logger::warn,
            ConfigurationTrackers.fromRequiredServices(requiredServices), () -> lazyConfiguration.captures(CaptureConfiguration::getResourceUsage));
        BuildAgentVersion agentGradleVersion = BuildAgentVersion.parse(GradleVersion.current().getVersion());
        // The scan's file refs are relative to these roots, which it records at build start.
        FileRefRoots fileRefs = FileRefRoots.create(buildProjectDir, gradleUserHome, userHome);
        // getRootPaths is read now on the calling thread, and the event keeps the start timestamp
        // although the worker writes it.
        state.worker.submit(() -> state.eventSink.emit(started, new FileRefRoots_1_0(fileRefs.getRootPaths())));
        // The tracker receives plugin versions through PluginInfo's callback and goes to
        // PluginService, which reports mismatches at the end of the build.
        PluginVersionTracker pluginVersions = new PluginVersionTracker(pluginFacade);
        UserCodeContext userCodeContext = new UserCodeContext();
        // The collector gets state.eventSink directly, not a worker-wrapped sink. Its toData
        // result is emitted at build end below, and the collector is also part of the BuildContext
        // capture state.
        AnnotationProcessorCollector annotationProcessors = new AnnotationProcessorCollector(state.eventSink);
        // The deprecation capture is given no file ref roots, so source files are referred to by
        // their absolute paths.
        StackTraceRecorder stackTraces = new StackTraceRecorder(FileRefRoots.builder().build());
        // The collection callbacks counted through the build and the annotation processors run go
        // into the scan at its end, on the worker after the operations queued before.
        state.buildFinishedActions.add(result -> state.worker.submit(() -> {
            // A null result means there is nothing to emit, so the event is skipped; the processor
            // data and the stack traces follow the same rule. Each is stamped with the time the
            // worker runs the task, not the time the build finished.
            CollectionCallbackData_1_0 callbacks = userCodeContext.collectionCallbackData();
            if (callbacks != null) {
                state.eventSink.emit(Timestamp.of(buildState.getCurrentTime()), callbacks);
            }
            AnnotationProcessorExecutionData_1_0 processors = annotationProcessors.toData();
            if (processors != null) {
                state.eventSink.emit(Timestamp.of(buildState.getCurrentTime()), processors);
            }
        }));
        // The deprecations' stack traces, after the buildFinished actions (which may use deprecated
        // API too) and the operations queued before.
        state.afterBuildFinishedActions.add(() -> state.worker.submit(() -> {
            DeprecatedUsageTraceData_1_1 traces = stackTraces.traceData();
            if (traces != null) {
                state.eventSink.emit(Timestamp.of(buildState.getCurrentTime()), traces);
            }
        }));
        // PluginInfo records each plugin version through pluginVersions and shares
        // userCodeContext, whose collection-callback counts are read at build end above.
        PluginInfo pluginInfo = new PluginInfo(agentGradleVersion, gradle, buildProjectDir, pluginVersions::recordPluginVersion, userCodeContext, multi);
        // The registry gets the same root paths as the FileRefRoots_1_0 event, and PluginService
        // writes it after calling the build state's buildFinished.
        ArtifactCacheProjectRegistry artifactCacheProjectRegistry = ArtifactCacheProjectRegistry.create(gradleUserHome, fileRefs.getRootPaths(), state.logger::warn);
        // BuildContext gets the worker, the sink, the Gradle services and the clock. Its last
        // callback stores the test listener on state.testEvents, where ScanPluginServices.of later
        // reads it.
        BuildContext build = new BuildContext(state.worker, state.eventSink, gradleServices,
            new BuildContext.Environment(agentGradleVersion, fileRefs),
            new BuildContext.CaptureState(pluginInfo, annotationProcessors, artifactCacheProjectRegistry, stackTraces),
            () -> Timestamp.of(buildState.getCurrentTime()), listener -> state.testEvents = listener, lazyConfiguration);
        // Gradle feeds build operations to the listener made from the context; the other arguments
        // serve only the end-of-build listener.
        return new PluginService(state, OperationListenerFactory.createOperationListener(build), pluginVersions, deprecations, artifactCacheProjectRegistry);
    }
}
