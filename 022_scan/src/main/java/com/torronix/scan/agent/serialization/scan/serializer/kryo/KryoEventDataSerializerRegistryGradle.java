/*
 * Connects each build-event type to the serializer object that encodes it, for the set of events
 * this registry handles. The constructor gives the generic parent registry the EventType enum
 * class as its key type. The overridden registerSerializers then passes one event-type and
 * serializer pair per call into a callback supplied by its caller. This class keeps no fields and
 * stores nothing itself, so what happens to the pairs is decided entirely by that callback. Many
 * event kinds appear several times with different numeric suffixes, so one kind of event has
 * several serializers registered side by side.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.event.EventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;

import java.util.function.BiConsumer;

/**
 * Declared final, so the registered pairs can only change by editing registerSerializers here, not
 * by overriding it in a subclass.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoSerializerRegistry<EventType> {

    /**
     * The public no-argument constructor is the only way to build this registry, and it takes no
     * input, so every instance registers exactly the same pairs.
     */
    public KryoEventDataSerializerRegistryGradle() {
        // Generic type arguments are erased at runtime, so passing EventType.class gives the
        // parent a runtime handle on the key type that the type parameter alone cannot provide.
        super(EventType.class);
    }

    /**
     * The method builds no collection and returns nothing; its result is the sequence of 197
     * accept calls below, made in source order. Each serializer is created with new inside the
     * call, so invoking the method twice gives the callback two separate sets of serializer
     * instances. The parameter type is EventSerializer<?>, so the compiler does not check that a
     * serializer's data type matches its event type; that pairing holds only because each line is
     * written correctly.
     */
    @Override
    protected void registerSerializers(BiConsumer<EventType, EventSerializer<?>> callback) {
        // The pairs follow one naming pattern: the two numbers at the end of a constant appear
        // joined in its serializer's class name, so ANDROID_PLUGIN_APPLIED_1_0 goes with
        // AndroidPluginApplied10Serializer. When adding a line, pick the class whose digits match
        // the constant's suffix, because the wildcard type will not catch a mismatch.
        callback.accept(EventType.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginApplied10Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStats10Serializer());
        callback.accept(EventType.BUILD_AGENT_1_0, new BuildAgent10Serializer());
        // BUILD_FINISHED has two entries, 1_0 here and 1_1 further down, each with its own
        // serializer class.
        callback.accept(EventType.BUILD_FINISHED_1_0, new BuildFinished10Serializer());
        // BUILD_MODES has three entries, 1_0, 1_1 and 1_2, spread through the list rather than
        // kept together. Each suffix is a separate enum constant and needs its own accept call.
        callback.accept(EventType.BUILD_MODES_1_0, new BuildModes10Serializer());
        callback.accept(EventType.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasks10Serializer());
        callback.accept(EventType.BUILD_STARTED_1_0, new BuildStarted10Serializer());
        // CONFIGURATION_RESOLUTION_FINISHED is one of the few families whose first number changes:
        // 1_0, 2_0, 3_0 and 4_0 are all registered. The serializer names follow the same pattern,
        // for example CONFIGURATION_RESOLUTION_FINISHED_4_0 with
        // ConfigurationResolutionFinished40Serializer.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinished10Serializer());
        // CONFIGURATION_RESOLUTION_STARTED has four entries, 1_0 through 1_3, and each one is
        // passed to the callback on its own.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStarted10Serializer());
        callback.accept(EventType.DAEMON_STATE_1_0, new DaemonState10Serializer());
        callback.accept(EventType.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthy10Serializer());
        callback.accept(EventType.GRADLE_LOADED_1_0, new GradleLoaded10Serializer());
        callback.accept(EventType.HARDWARE_1_0, new Hardware10Serializer());
        callback.accept(EventType.JVM_ARGS_1_0, new JvmArgs10Serializer());
        callback.accept(EventType.JVM_1_0, new Jvm10Serializer());
        callback.accept(EventType.LOCALITY_1_0, new Locality10Serializer());
        callback.accept(EventType.OS_1_0, new Os10Serializer());
        // OUTPUT_LOG_EVENT is registered as 1_0, 1_1 and 1_2. The older entries stay in place next
        // to the newer ones, so deleting one would stop that constant from ever reaching the
        // callback.
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_0, new OutputLogEvent10Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEvent10Serializer());
        callback.accept(EventType.PLUGIN_APPLIED_1_0, new PluginApplied10Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinished10Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStarted10Serializer());
        // PROJECT_STRUCTURE has three entries, 1_0, 1_1 and 1_2, each with a matching serializer
        // class.
        callback.accept(EventType.PROJECT_STRUCTURE_1_0, new ProjectStructure10Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_1_0, new ProjectsEvaluated10Serializer());
        callback.accept(EventType.PROJECTS_LOADED_1_0, new ProjectsLoaded10Serializer());
        callback.accept(EventType.SETTINGS_EVALUATED_1_0, new SettingsEvaluated10Serializer());
        // TASK_FINISHED has the most variants in this method: eight entries, 1_0 through 1_7,
        // spread across the list. Each one is a separate constant with its own serializer class,
        // so all eight must be kept.
        callback.accept(EventType.TASK_FINISHED_1_0, new TaskFinished10Serializer());
        // TASK_STARTED has six entries, 1_0 through 1_5, registered the same way as the
        // TASK_FINISHED family.
        callback.accept(EventType.TASK_STARTED_1_0, new TaskStarted10Serializer());
        callback.accept(EventType.TEST_FINISHED_1_0, new TestFinished10Serializer());
        callback.accept(EventType.TEST_OUTPUT_1_0, new TestOutput10Serializer());
        // TEST_STARTED has four entries here, 1_0 through 1_3, and TEST_FINISHED has two, 1_0 and
        // 1_1.
        callback.accept(EventType.TEST_STARTED_1_0, new TestStarted10Serializer());
        // From here on, entries are no longer grouped by event family, and TASK_FINISHED_1_1
        // appears well after TASK_FINISHED_1_0. This method does not depend on the order, but the
        // callback receives the pairs in exactly this sequence.
        callback.accept(EventType.TASK_FINISHED_1_1, new TaskFinished11Serializer());
        callback.accept(EventType.USER_LINK_1_0, new UserLink10Serializer());
        callback.accept(EventType.USER_NAMED_VALUE_1_0, new UserNamedValue10Serializer());
        callback.accept(EventType.USER_TAG_1_0, new UserTag10Serializer());
        callback.accept(EventType.BUILD_MODES_1_1, new BuildModes11Serializer());
        // CONFIGURATION_RESOLUTION_DATA has five entries: 1_0, 1_1, 1_2, 1_3 and finally 2_0.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionData10Serializer());
        // The 2_0 serializer is added alongside the 1_0 one rather than replacing it, so both
        // constants keep a mapping.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished20Serializer());
        callback.accept(EventType.TASK_FINISHED_1_2, new TaskFinished12Serializer());
        callback.accept(EventType.TASK_STARTED_1_1, new TaskStarted11Serializer());
        callback.accept(EventType.TASK_STARTED_1_2, new TaskStarted12Serializer());
        // Both NETWORK_DOWNLOAD_ACTIVITY families, the FINISHED one and the STARTED one, have
        // entries 1_0, 1_1 and 1_2, each with its own serializer class.
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinished10Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStarted10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_3, new TaskFinished13Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStats11Serializer());
        // BUILD_CACHE_CONFIGURATION has two entries, 1_0 here and 1_1 further down.
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfiguration10Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished11Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted11Serializer());
        callback.accept(EventType.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasks10Serializer());
        callback.accept(EventType.SCOPE_IDS_1_0, new ScopeIds10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_4, new TaskFinished14Serializer());
        callback.accept(EventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummary10Serializer());
        callback.accept(EventType.TASK_STARTED_1_3, new TaskStarted13Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStarted10Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStarted10Serializer());
        // BUILD_CACHE_REMOTE_STORE_FINISHED has three entries, 1_0, 1_1 and 1_2, while the other
        // build-cache FINISHED types shown stop at 1_1. Each family has its own count, so check
        // the enum before assuming a suffix exists.
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStarted10Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStarted10Serializer());
        callback.accept(EventType.FILE_REF_ROOTS_1_0, new FileRefRoots10Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinished10Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStarted10Serializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_1, new ProjectStructure11Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinished10Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStarted10Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinished10Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStarted10Serializer());
        // DAEMON_STATE_1_1 is registered in addition to DAEMON_STATE_1_0, so the callback receives
        // two separate pairs for this event family.
        callback.accept(EventType.DAEMON_STATE_1_1, new DaemonState11Serializer());
        callback.accept(EventType.ENCODING_1_0, new Encoding10Serializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_2, new ProjectStructure12Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStarted11Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinished11Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStarted11Serializer());
        callback.accept(EventType.TASK_STARTED_1_4, new TaskStarted14Serializer());
        callback.accept(EventType.TASK_FINISHED_1_5, new TaskFinished15Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinished11Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStarted11Serializer());
        callback.accept(EventType.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinished10Serializer());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStarted10Serializer());
        callback.accept(EventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinished10Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_0, new LoadBuildStarted10Serializer());
        callback.accept(EventType.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinished10Serializer());
        callback.accept(EventType.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStarted10Serializer());
        // The 1_1 and 1_2 output serializers added here do not take the place of the 1_0 entries
        // above; all of them reach the callback.
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_1, new OutputLogEvent11Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent11Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished11Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished11Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished11Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished11Serializer());
        callback.accept(EventType.BUILD_FINISHED_1_1, new BuildFinished11Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinished10Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStarted10Serializer());
        // CONFIGURATION_RESOLUTION_DATA_1_1 is the second of that family's five entries.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData11Serializer());
        callback.accept(EventType.EXCEPTION_DATA_1_0, new ExceptionData10Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished12Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_2, new OutputLogEvent12Serializer());
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinished10Serializer());
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStarted10Serializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinished10Serializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStarted10Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinished12Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinished10Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStarted10Serializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinished10Serializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStarted10Serializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinished10Serializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStarted10Serializer());
        callback.accept(EventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinished10Serializer());
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStarted10Serializer());
        callback.accept(EventType.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinished10Serializer());
        callback.accept(EventType.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStarted10Serializer());
        callback.accept(EventType.TEST_FINISHED_1_1, new TestFinished11Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData12Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted12Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceData10Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_0, new DeprecatedUsage10Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_0, new DeprecationNotice10Serializer());
        // EXCEPTION_DATA_1_1 is registered as its own constant, separate from EXCEPTION_DATA_1_0
        // above.
        callback.accept(EventType.EXCEPTION_DATA_1_1, new ExceptionData11Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinished10Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStarted10Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_1, new LoadBuildStarted11Serializer());
        callback.accept(EventType.REPOSITORY_1_0, new Repository10Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinished10Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStarted10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_6, new TaskFinished16Serializer());
        // The TASK_INPUTS group is registered one constant per line with no shared serializer.
        // Each constant gets a newly created instance of its own class.
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRoot10Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFileProperty10Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSetting10Serializer());
        callback.accept(EventType.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementation10Serializer());
        callback.accept(EventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNames10Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinished10Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStarted10Serializer());
        callback.accept(EventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValueProperties10Serializer());
        callback.accept(EventType.TASK_STARTED_1_5, new TaskStarted15Serializer());
        // If a constant were passed twice, the callback would simply receive it twice; this method
        // does nothing to prevent or merge duplicates, so any such check is up to the callback.
        callback.accept(EventType.COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackData10Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceData11Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_1, new DeprecatedUsage11Serializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionData10Serializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_1_0, new AnnotationProcessor10Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionData13Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStarted13Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStarted12Serializer());
        callback.accept(EventType.TASK_ACTION_FINISHED_1_0, new TaskActionFinished10Serializer());
        callback.accept(EventType.TASK_ACTION_STARTED_1_0, new TaskActionStarted10Serializer());
        // Here CONFIGURATION_RESOLUTION_DATA moves from a first number of 1 to 2. The four 1_x
        // entries stay registered beside it.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData20Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished30Serializer());
        callback.accept(EventType.PLANNED_TASK_1_0, new PlannedTask10Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_1, new DeprecationNotice11Serializer());
        callback.accept(EventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettings10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettings10Serializer());
        callback.accept(EventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettings10Serializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettings10Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFileProperty11Serializer());
        // PTS_TASK_SELECTION_STARTED has two entries, 1_0 here and 1_1 near the end.
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStarted10Serializer());
        callback.accept(EventType.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinished10Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTest10Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimate10Serializer());
        callback.accept(EventType.TEST_STARTED_1_1, new TestStarted11Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStarted10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinished10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStarted10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinished10Serializer());
        callback.accept(EventType.BUILD_MODES_1_2, new BuildModes12Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfiguration11Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_1_0, new JavaToolchain10Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsage10Serializer());
        // TASK_FINISHED_1_7 is the highest TASK_FINISHED suffix registered.
        callback.accept(EventType.TASK_FINISHED_1_7, new TaskFinished17Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinished12Serializer());
        callback.accept(EventType.BUILD_IDENTIFIED_1_0, new BuildIdentified10Serializer());
        callback.accept(EventType.TEST_STARTED_1_2, new TestStarted12Serializer());
        // CONFIGURATION_RESOLUTION_FINISHED_4_0 is the highest suffix in that family. Its 1_0, 2_0
        // and 3_0 entries above remain registered.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_4_0, new ConfigurationResolutionFinished40Serializer());
        // TASK_INPUTS_SNAPSHOTTING_FINISHED goes from 1_0 straight to 2_0, and the serializer name
        // follows the same pattern as TaskInputsSnapshottingFinished20Serializer.
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0, new TaskInputsSnapshottingFinished20Serializer());
        callback.accept(EventType.TASK_IDENTITY_1_0, new TaskIdentity10Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_IDENTITY_1_0, new PlannedTransformStepIdentity10Serializer());
        callback.accept(EventType.PLANNED_NODE_1_0, new PlannedNode10Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStarted10Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_0, new PlannedTransformStepFinished10Serializer());
        callback.accept(EventType.TASK_REGISTRATION_SUMMARY_1_0, new TaskRegistrationSummary10Serializer());
        callback.accept(EventType.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfiguration10Serializer());
        callback.accept(EventType.TEST_DISCOVERY_STARTED_1_0, new TestDiscoveryStarted10Serializer());
        callback.accept(EventType.TEST_DISCOVERY_FINISHED_1_0, new TestDiscoveryFinished10Serializer());
        callback.accept(EventType.TEST_DISTRIBUTION_CONFIGURATION_1_0, new TestDistributionConfiguration10Serializer());
        callback.accept(EventType.TEST_EXECUTOR_ASSIGNED_1_0, new TestExecutorAssigned10Serializer());
        callback.accept(EventType.TEST_EXECUTOR_RELEASED_1_0, new TestExecutorReleased10Serializer());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestInputFileTransferBatchFinished10Serializer());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestInputFileTransferBatchStarted10Serializer());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestOutputFileTransferBatchFinished10Serializer());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestOutputFileTransferBatchStarted10Serializer());
        callback.accept(EventType.REMOTE_TEST_EXECUTORS_REQUESTED_1_0, new RemoteTestExecutorsRequested10Serializer());
        callback.accept(EventType.TEST_STARTED_1_3, new TestStarted13Serializer());
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_1, new PtsTaskSelectionStarted11Serializer());
        callback.accept(EventType.END_OF_BUILD_STARTED_1_0, new EndOfBuildStarted10Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_1, new PlannedTransformStepFinished11Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_2, new BuildCacheRemoteStoreFinished12Serializer());
        // This is the last pair the callback receives. An enum constant with no accept call in
        // this method never reaches the callback from this registry, so any new EventType constant
        // needs a line of its own here.
        callback.accept(EventType.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinished11Serializer());
    }

}
