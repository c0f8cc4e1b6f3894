package com.torronix.scan.plugin.internal.service;

import com.torronix.develocity.DevelocityException;
import com.torronix.develocity.agent.gradle.scan.BuildScanConfiguration.CaptureConfiguration;
import com.torronix.enterprise.gradleplugin.internal.reporting.ExecutorDescriptor;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
// import com.torronix.scan.plugin.internal.capture.artifact.ArtifactState;
// import com.torronix.scan.plugin.internal.capture.buildlog.BuildLogCapturer;
// import com.torronix.scan.plugin.internal.capture.buildlog.BuildLogSettings;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.plugin.info.PluginInfo;
import com.torronix.scan.plugin.internal.capture.predictiveselection.PredictiveTestSelectionDataStore;
// import com.torronix.scan.plugin.internal.capture.resources.ResourceTracker;
// import com.torronix.scan.plugin.internal.capture.task.TaskCapture;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.artifacttransform.tracking.TransformExecutionRecord;
import com.torronix.scan.plugin.internal.capture.transform.TransformState;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.ids.TestExecutorIdStore;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.OperationListener;
import com.torronix.scan.plugin.internal.operations.OperationListeners;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.store.ValueStore;
import com.torronix.scan.plugin.internal.store.ValueStores;
import com.torronix.scan.plugin.internal.testdistribution.DefaultTestDistributionService;
import com.torronix.scan.plugin.internal.testreporting.TestEventDispatcher;
import com.torronix.scan.plugin.internal.service.settings.SettingsFinalization;
// import com.torronix.scan.plugin.internal.values.ValueStore;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.gradle.api.logging.Logging;
import org.gradle.internal.classpath.Instrumented;

/**
 * Lines marked LATER name capturers, and the capture state they share, that are not in the build
 * yet; the later capture issues bring them in (README, Gradle plugin).
 */
public class OperationListenerFactory {
    /**
     * Never throws. Any Throwable, including Errors, is reported and handed to the worker as a
     * failure, and a no-op listener is returned so the build continues without capture.
     * registerCapturers runs first, so its task may already be queued when attachCapturers fails.
     */
    static OperationListener createOperationListener(BuildContext build) {
        try {
            registerCapturers(build);
            return attachCapturers(build);
        } catch (Throwable error) {
            DevelocityException.report("OperationListenerFactory init", error);
            build.worker.recordError(error);
            return OperationListeners.noOp();
        }
    }

    private static void registerCapturers(BuildContext build) {
        // Build logging settings are derived on the calling thread. Only the registration itself
        // runs on the worker.
        // LATER BuildLogSettings buildLogging = BuildLogSettings.from(build.scanConfig.buildLoggingConfig());

        // Registration is asynchronous, so exceptions thrown inside this task happen on the worker
        // and are not caught by the try block above.
        // LATER build.worker.submit((Serializable & Runnable) () ->
            // LATER {
                // LATER BuildLogCapturer.register(build.worker, build.eventSink, build.gradleServices, build.blobStore, buildLogging);
                // LATER com.torronix.scan.plugin.internal.capture.console.ConsoleCapturer.register(build.eventSink, build.blobStore, build.console, build.scanConfig.consoleConfig(), buildLogging);
                // The resource snapshot is taken when the task runs on the worker, not when it is
                // submitted.
                // LATER com.torronix.scan.plugin.internal.capture.resources.ResourceCapturer.register(build.eventSink, build.blobStore, build.resources.snapshot());
                // LATER com.torronix.scan.plugin.internal.capture.config.ScanConfigCapturer.register(build.eventSink, build.blobStore, build.scanConfig);
            // LATER }
        // LATER );
    }

    private static OperationListener attachCapturers(BuildContext build) {
        // When this system property is set, the catch path above and its no-op fallback are
        // exercised.
        if (Instrumented.getBoolean("scan.trigger-attach-capturers-error", "com.torronix.scan.plugin.internal.service.n")) {
            throw new Error("Synthetic attach capturers error.");
        }

        BuildAgentVersion gradleVersion = build.environment.gradleVersion;

        // LATER TaskCapture capture = build.captureState.taskCapture;
        // LATER ValueStore valueStore = build.captureState.valueStore;
        PluginInfo pluginInfo = build.captureState.pluginInfo;
        // LATER ArtifactState artifactState = build.captureState.artifactState;
        // LATER ResourceTracker resources = build.resources;
        BuildEventSink eventSink = build.eventSink;
        ExceptionDataStore exceptionDataStore = new ExceptionDataStore(eventSink);
        // The ids of the tasks, shared by task, JUnit XML import and test capture until TaskCapture
        // is in the build.
        ValueStore<TaskNodeId> taskIds = ValueStores.create();
        // The settings are final from the start. The build and test logging settings are read as
        // each output event is written, as the settings script may set them after the capture
        // started.
        SettingsFinalization settingsFinalization = new SettingsFinalization();
        settingsFinalization.finalized(Timestamp.of(System.currentTimeMillis()), () -> true);
        BooleanSupplier buildLogging = () -> build.configuration.captures(CaptureConfiguration::getBuildLogging);
        BooleanSupplier testLogging = () -> build.configuration.captures(CaptureConfiguration::getTestLogging);
        // What the test capture asks of selection and distribution as a task's tests run; test
        // acceleration reports a test task's selection and distribution to them through the listener.
        PredictiveTestSelectionDataStore selectionStore = new PredictiveTestSelectionDataStore(eventSink, taskIds, exceptionDataStore);
        TestExecutorIdStore<ExecutorDescriptor> testExecutorIds = new TestExecutorIdStore<>();
        DefaultTestDistributionService distributionStore = new DefaultTestDistributionService(eventSink, taskIds, build.environment.fileRefs, testExecutorIds,
            Logging.getLogger(DefaultTestDistributionService.class)::warn);
        build.testEvents.accept(new TestEventDispatcher(selectionStore, distributionStore, build.clock, build.worker));
        // The transform state and the transform executions seen, shared by the transform capturers
        // until the build's capture state holds them.
        TransformState transformState = new TransformState(eventSink, settingsFinalization);
        Set<TransformExecutionRecord> transformExecutions = new HashSet<>();

        // All capturers below receive the same exceptionDataStore, transformState, artifactState
        // and resources instances, so data recorded by one is visible to the others.
        return OperationListeners.create(
            build.worker,
            build.gradleServices,
            gradleVersion,
            (Serializable & Consumer<BuildOperationRegistry>) operations -> {
                // LATER com.torronix.scan.plugin.internal.capture.build.BuildCapturer.attach(eventSink, operations, gradleVersion);
                // LATER com.torronix.scan.plugin.internal.capture.performance.PerformanceCapturer.attach(eventSink, operations, resources, gradleVersion);
                // The project structure refers to files through the build's file ref roots and each
                // build's root project directory goes to the artifact cache's project registry; the
                // line as first written passes neither.
                com.torronix.scan.plugin.internal.capture.project.ProjectCapturer.attach(eventSink, operations, gradleVersion, build.environment.fileRefs,
                    build.captureState.artifactCacheProjectRegistry);
                com.torronix.scan.plugin.internal.capture.configuration.ConfigurationCapturer.attach(eventSink, operations);
                // The script capture refers to files through the build's file ref roots and records
                // script applications in the user code context the plugin applications share; the
                // line as first written passes neither.
                com.torronix.scan.plugin.internal.capture.script.ScriptCapturer.attach(eventSink, operations, build.environment.fileRefs, pluginInfo.userCodeContext);
                // The TaskCapture instance is shared by task execution, task input, transform and
                // JUnit XML import capture.
                // LATER com.torronix.scan.plugin.internal.capture.task.TaskExecutionCapturer.attach(eventSink, transformState, operations, capture, gradleVersion, exceptionDataStore);
                // Until TaskCapture and the transform state are in the build, the task ids come from
                // the store the test capture shares.
                com.torronix.scan.plugin.internal.capture.task.TaskExecutionCapturer.attach(eventSink, operations, taskIds, gradleVersion);
                // LATER com.torronix.scan.plugin.internal.capture.input.TaskInputCapturer.attach(eventSink, operations, capture, valueStore, gradleVersion, build.captureState.taskInputs);
                // The transform capturers take the ids of the planned steps and executions from the
                // transform state until TaskCapture is in the build.
                // The planned tasks share their ids with the task execution capture and the planned
                // transform steps theirs with the transform capture.
                com.torronix.scan.plugin.internal.graph.node.TaskGraphEvents.registerListeners(eventSink, transformState.eventSink, operations, taskIds, transformState.executionStore, gradleVersion, exceptionDataStore);
                com.torronix.scan.plugin.internal.capture.transform.TransformCapturer.attach(transformState, operations, exceptionDataStore, gradleVersion);
                com.torronix.scan.plugin.internal.capture.transform.execution.TransformExecutionCapturer.attach(transformState, operations, gradleVersion, transformExecutions, exceptionDataStore);
                // LATER com.torronix.scan.plugin.internal.capture.dependency.DependencyCapturer.attach(operations, build.captureState.dependencies, gradleVersion);
                // SettingsCapturer is the only one in this list that does not receive the
                // operation registry.
                // LATER com.torronix.scan.plugin.internal.capture.settings.SettingsCapturer.attach(eventSink, settingsFinalization);
                com.torronix.scan.plugin.internal.capture.input.plugin.PluginInputCapturer.attach(eventSink, operations, pluginInfo);
                // The listeners and collection callbacks user code registered, traced to the
                // applications that registered them through the context the applications share.
                com.torronix.scan.plugin.internal.callbacks.ListenerBuildOperationEvents.registerListenerEvents(eventSink, operations, pluginInfo.userCodeContext);
                com.torronix.scan.plugin.internal.usercode.UserCodeOperations.register(operations, pluginInfo.userCodeContext, gradleVersion);
                // LATER com.torronix.scan.plugin.internal.capture.transform.execution.identity.TransformIdentityCapturer.attach(eventSink, transformState, operations, gradleVersion, pluginInfo);
                // Test reporting is started rather than attached. It takes its own capture-state
                // collections for events, tasks and results.
                com.torronix.scan.plugin.internal.testreporting.TestReportingBootstrap.start(
                    eventSink,
                    operations,
                    exceptionDataStore,
                    settingsFinalization,
                    testLogging,
                    selectionStore,
                    distributionStore,
                    testExecutorIds,
                    gradleVersion
                );
                com.torronix.scan.plugin.internal.capture.lifecycle.LifecycleCapturer.attach(eventSink, operations, exceptionDataStore, settingsFinalization, buildLogging, gradleVersion);
                // The stack traces of deprecated usages are kept in the capture state until the end
                // of the build; the line as first written passes none.
                com.torronix.scan.plugin.internal.capture.deprecation.DeprecationCapturer.attach(eventSink, operations, build.captureState.stackTraces);
                // LATER com.torronix.scan.plugin.internal.capture.artifact.publish.ArtifactPublicationCapturer.attach(eventSink, operations, gradleVersion, build.environment.publicationSettings, build.environment.publicationFilter, build.captureState.publications, artifactState, build.publicationListener);
                // LATER com.torronix.scan.plugin.internal.capture.artifact.transfer.ArtifactTransferCapturer.attach(eventSink, operations, artifactState, resources);
                // LATER com.torronix.scan.plugin.internal.capture.artifact.ArtifactEventCapturer.attach(eventSink, operations, artifactState);
                // LATER com.torronix.scan.plugin.internal.capture.artifact.ArtifactOperationCapturer.attach(operations, artifactState, gradleVersion);
                // LATER com.torronix.scan.plugin.internal.capture.failure.FailureCapturer.attach(eventSink, operations, exceptionDataStore);
                com.torronix.scan.plugin.internal.capture.download.DownloadCapturer.attach(eventSink, operations, exceptionDataStore);
                com.torronix.scan.plugin.internal.capture.cache.CacheEventCapturer.attach(eventSink, operations);
                com.torronix.scan.plugin.internal.capture.cache.CacheOperationCapturer.attach(eventSink, operations, exceptionDataStore, gradleVersion);
                // LATER com.torronix.scan.plugin.internal.capture.output.OutputCapturer.attach(eventSink, operations, build.captureState.outputs, gradleVersion);
                // LATER com.torronix.scan.plugin.internal.capture.artifact.transfer.TransferEventCapturer.attach(eventSink, operations);
                com.torronix.scan.plugin.internal.testreporting.JUnitXmlImportInstaller.install(eventSink, operations, exceptionDataStore, taskIds, gradleVersion);
                // LATER com.torronix.scan.plugin.internal.capture.environment.EnvironmentCapturer.attach(eventSink, operations, gradleVersion, exceptionDataStore);
                com.torronix.scan.plugin.internal.capture.dependency.DependencyResolutionCapturer.attach(eventSink, operations, gradleVersion, exceptionDataStore);
                // The toolchains and annotation processors are found under the task they ran in; the
                // annotation processors are kept in the capture state until the end of the build.
                com.torronix.scan.plugin.internal.capture.toolchain.ToolchainCapturer.attach(eventSink, operations, build.captureState.annotationProcessors);
            }
        );
    }

}
