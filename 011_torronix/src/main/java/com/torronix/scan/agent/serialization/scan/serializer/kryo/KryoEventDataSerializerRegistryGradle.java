/*
 * Builds the table that pairs each EventType constant listed here with the EventDataSerializer for
 * that event's data. The class keeps no state of its own. The constructor hands the enum's class
 * token to EventSerializerRegistry. registerSerializers is not called in this class: whoever calls
 * it supplies a BiConsumer and gets one constant and a new serializer per line, in listed order.
 * Each version of an event is a separate constant with its own serializer, so older versions stay
 * registered beside newer ones; TASK_FINISHED, for example, runs from 1_0 to 1_8. What becomes of
 * the pairs is up to the code that owns the callback.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.eventtypes.EventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.function.BiConsumer;

@Keep
public final class KryoEventDataSerializerRegistryGradle extends EventSerializerRegistry<EventType> {

    /**
     * The generic argument EventType is erased at run time. The EventType.class token is therefore
     * the only handle on the enum type the base class gets from this constructor. The constructor
     * body registers nothing itself; all pairs come from registerSerializers.
     */
    public KryoEventDataSerializerRegistryGradle() {
        super(EventType.class);
    }

    /**
     * The serializer parameter is typed EventDataSerializer<?>, so the compiler accepts any
     * serializer beside any constant. Nothing in this method checks that a serializer's data type
     * matches the constant it is paired with, so each line must be checked by hand. Every call
     * builds a fresh set of serializer objects, so two calls hand out distinct instances.
     */
    @Override
    protected void registerSerializers(BiConsumer<EventType, EventDataSerializer<?>> callback) {
        // A 1_0 constant is paired with a serializer class whose name has no version suffix, as
        // ANDROID_PLUGIN_APPLIED_1_0 is here. Later versions use a class carrying the same suffix
        // as the constant, such as TaskFinished1_1Serializer for TASK_FINISHED_1_1. Keep to this
        // pattern so a constant's serializer can be found by name.
        callback.accept(EventType.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginAppliedSerializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStatsSerializer());
        callback.accept(EventType.BUILD_AGENT_1_0, new BuildAgentSerializer());
        callback.accept(EventType.BUILD_FINISHED_1_0, new BuildFinishedSerializer());
        callback.accept(EventType.BUILD_MODES_1_0, new BuildModesSerializer());
        callback.accept(EventType.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasksSerializer());
        callback.accept(EventType.BUILD_STARTED_1_0, new BuildStartedSerializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinishedSerializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStartedSerializer());
        // DAEMON_STATE_1_0 keeps this pairing after DAEMON_STATE_1_1 is registered further down
        // with DaemonState1_1Serializer. Both versions stay in the table, and neither line
        // replaces the other.
        callback.accept(EventType.DAEMON_STATE_1_0, new DaemonStateSerializer());
        callback.accept(EventType.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthySerializer());
        callback.accept(EventType.GRADLE_LOADED_1_0, new GradleLoadedSerializer());
        callback.accept(EventType.HARDWARE_1_0, new HardwareSerializer());
        callback.accept(EventType.JVM_ARGS_1_0, new JvmArgsSerializer());
        callback.accept(EventType.JVM_1_0, new JvmSerializer());
        callback.accept(EventType.LOCALITY_1_0, new LocalitySerializer());
        callback.accept(EventType.OS_1_0, new OsSerializer());
        // OUTPUT_LOG_EVENT has three versions in this list: 1_0 here and 1_1 and 1_2 further down.
        // Each has its own serializer class, so changing how one version is written does not touch
        // the others.
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_0, new OutputLogEventSerializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEventSerializer());
        callback.accept(EventType.PLUGIN_APPLIED_1_0, new PluginAppliedSerializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinishedSerializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStartedSerializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_0, new ProjectStructureSerializer());
        callback.accept(EventType.PROJECTS_EVALUATED_1_0, new ProjectsEvaluatedSerializer());
        callback.accept(EventType.PROJECTS_LOADED_1_0, new ProjectsLoadedSerializer());
        callback.accept(EventType.SETTINGS_EVALUATED_1_0, new SettingsEvaluatedSerializer());
        // TASK_FINISHED appears in nine constants, 1_0 through 1_8, and each is paired with its
        // own serializer. The versions are spread through the list rather than grouped, so search
        // by constant name when adding the next one.
        callback.accept(EventType.TASK_FINISHED_1_0, new TaskFinishedSerializer());
        callback.accept(EventType.TASK_STARTED_1_0, new TaskStartedSerializer());
        callback.accept(EventType.TEST_FINISHED_1_0, new TestFinishedSerializer());
        callback.accept(EventType.TEST_OUTPUT_1_0, new TestOutputSerializer());
        callback.accept(EventType.TEST_STARTED_1_0, new TestStartedSerializer());
        // TASK_FINISHED_1_1 is added next to TASK_FINISHED_1_0 rather than replacing it, so both
        // versions have a serializer in the table. The same holds for every versioned constant
        // below.
        callback.accept(EventType.TASK_FINISHED_1_1, new TaskFinished1_1Serializer());
        callback.accept(EventType.USER_LINK_1_0, new UserLinkSerializer());
        callback.accept(EventType.USER_NAMED_VALUE_1_0, new UserNamedValueSerializer());
        callback.accept(EventType.USER_TAG_1_0, new UserTagSerializer());
        callback.accept(EventType.BUILD_MODES_1_1, new BuildModes1_1Serializer());
        // CONFIGURATION_RESOLUTION_DATA runs 1_0, 1_1, 1_2, 1_3 and then 2_0 in this list. A step
        // in the first number is handled the same way as a step in the second: one more constant,
        // one more serializer.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionDataSerializer());
        // CONFIGURATION_RESOLUTION_FINISHED skips from 1_0 straight to 2_0, and later 3_0 and 4_0
        // are added. Only whole-number versions of it appear here, each with a serializer named
        // for that version.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished2_0Serializer());
        callback.accept(EventType.TASK_FINISHED_1_2, new TaskFinished1_2Serializer());
        // TASK_STARTED advances separately from TASK_FINISHED. It reaches 1_6 while TASK_FINISHED
        // reaches 1_8, so a started constant and a finished constant of the same version number
        // need not belong together.
        callback.accept(EventType.TASK_STARTED_1_1, new TaskStarted1_1Serializer());
        callback.accept(EventType.TASK_STARTED_1_2, new TaskStarted1_2Serializer());
        // The finished and started constants of NETWORK_DOWNLOAD_ACTIVITY are versioned apart.
        // FINISHED goes up to 1_3 and STARTED up to 1_2, each with its own serializer per version.
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinishedSerializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStartedSerializer());
        callback.accept(EventType.TASK_FINISHED_1_3, new TaskFinished1_3Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStats1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfigurationSerializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished1_1Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted1_1Serializer());
        callback.accept(EventType.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasksSerializer());
        callback.accept(EventType.SCOPE_IDS_1_0, new ScopeIdsSerializer());
        callback.accept(EventType.TASK_FINISHED_1_4, new TaskFinished1_4Serializer());
        callback.accept(EventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummarySerializer());
        callback.accept(EventType.TASK_STARTED_1_3, new TaskStarted1_3Serializer());
        // The build cache operations (pack, unpack, remote load and remote store) each register a
        // separate started constant and finished constant. Their versions move independently:
        // PACK_STARTED later gets 2_0, while PACK_FINISHED stops at 1_1.
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinishedSerializer());
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStartedSerializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinishedSerializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStartedSerializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinishedSerializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStartedSerializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinishedSerializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStartedSerializer());
        // FILE_REF_ROOTS_1_0 has only this one version in the list, so it is served by the
        // unsuffixed FileRefRootsSerializer alone.
        callback.accept(EventType.FILE_REF_ROOTS_1_0, new FileRefRootsSerializer());
        callback.accept(EventType.PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinishedSerializer());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStartedSerializer());
        // PROJECT_STRUCTURE_1_1 sits beside the 1_0 pairing, and 1_2 follows further down. All
        // three versions are registered at once, each with its own serializer.
        callback.accept(EventType.PROJECT_STRUCTURE_1_1, new ProjectStructure1_1Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinishedSerializer());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStartedSerializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinishedSerializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStartedSerializer());
        callback.accept(EventType.DAEMON_STATE_1_1, new DaemonState1_1Serializer());
        callback.accept(EventType.ENCODING_1_0, new EncodingSerializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_2, new ProjectStructure1_2Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStarted1_1Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinished1_1Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStarted1_1Serializer());
        callback.accept(EventType.TASK_STARTED_1_4, new TaskStarted1_4Serializer());
        callback.accept(EventType.TASK_FINISHED_1_5, new TaskFinished1_5Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinished1_1Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStarted1_1Serializer());
        // EVALUATE_SETTINGS, LOAD_BUILD and LOAD_PROJECTS each come as a finished and started pair
        // of 1_0 constants. EVALUATE_SETTINGS_STARTED and LOAD_BUILD_STARTED get 1_1 versions
        // further down, while their finished constants stay at 1_0.
        callback.accept(EventType.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinishedSerializer());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStartedSerializer());
        callback.accept(EventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinishedSerializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_0, new LoadBuildStartedSerializer());
        callback.accept(EventType.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinishedSerializer());
        callback.accept(EventType.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStartedSerializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_1, new OutputLogEvent1_1Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished1_1Serializer());
        callback.accept(EventType.BUILD_FINISHED_1_1, new BuildFinished1_1Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinishedSerializer());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStartedSerializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData1_1Serializer());
        // EXCEPTION_DATA_1_0 is registered here, and EXCEPTION_DATA_1_1 further down with its own
        // ExceptionData1_1Serializer.
        callback.accept(EventType.EXCEPTION_DATA_1_0, new ExceptionDataSerializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished1_2Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_2, new OutputLogEvent1_2Serializer());
        // The before-evaluate, after-evaluate, projects-evaluated, projects-loaded and
        // task-graph-when-ready constants each register an execution-finished and an
        // execution-started 1_0 version. That gives ten pairs in this block, one serializer per
        // constant.
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinishedSerializer());
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStartedSerializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinishedSerializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStartedSerializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinished1_2Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinishedSerializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStartedSerializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinishedSerializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStartedSerializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinishedSerializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStartedSerializer());
        callback.accept(EventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinishedSerializer());
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStartedSerializer());
        callback.accept(EventType.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinishedSerializer());
        callback.accept(EventType.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStartedSerializer());
        callback.accept(EventType.TEST_FINISHED_1_1, new TestFinished1_1Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData1_2Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted1_2Serializer());
        // The DEPRECATED_USAGE_TRACE_DATA, DEPRECATED_USAGE and DEPRECATION_NOTICE constants each
        // reach 1_1 further down. Every version keeps its own serializer class.
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceDataSerializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_0, new DeprecatedUsageSerializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_0, new DeprecationNoticeSerializer());
        callback.accept(EventType.EXCEPTION_DATA_1_1, new ExceptionData1_1Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinishedSerializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStartedSerializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_1, new LoadBuildStarted1_1Serializer());
        callback.accept(EventType.REPOSITORY_1_0, new RepositorySerializer());
        callback.accept(EventType.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinishedSerializer());
        callback.accept(EventType.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStartedSerializer());
        callback.accept(EventType.TASK_FINISHED_1_6, new TaskFinished1_6Serializer());
        // The TASK_INPUTS_ constants in this block each register a 1_0 version with an unsuffixed
        // serializer. TASK_INPUTS_FILE_PROPERTY later adds 1_1, and
        // TASK_INPUTS_SNAPSHOTTING_FINISHED adds 2_0.
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRootSerializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFilePropertySerializer());
        callback.accept(EventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSettingSerializer());
        callback.accept(EventType.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementationSerializer());
        callback.accept(EventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNamesSerializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinishedSerializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStartedSerializer());
        callback.accept(EventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValuePropertiesSerializer());
        callback.accept(EventType.TASK_STARTED_1_5, new TaskStarted1_5Serializer());
        callback.accept(EventType.COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackDataSerializer());
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceData1_1Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_1, new DeprecatedUsage1_1Serializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionDataSerializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_1_0, new AnnotationProcessorSerializer());
        // CONFIGURATION_RESOLUTION_DATA_1_3 and CONFIGURATION_RESOLUTION_STARTED_1_3 share a
        // version number but are separate constants, each paired with its own serializer class.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionData1_3Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStarted1_3Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStarted1_2Serializer());
        callback.accept(EventType.TASK_ACTION_FINISHED_1_0, new TaskActionFinishedSerializer());
        callback.accept(EventType.TASK_ACTION_STARTED_1_0, new TaskActionStartedSerializer());
        // CONFIGURATION_RESOLUTION_DATA_2_0 and CONFIGURATION_RESOLUTION_FINISHED_3_0 are added on
        // adjacent lines with different version numbers. Version numbers are per constant, not
        // shared across a family.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData2_0Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished3_0Serializer());
        callback.accept(EventType.PLANNED_TASK_1_0, new PlannedTaskSerializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_1, new DeprecationNotice1_1Serializer());
        callback.accept(EventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettingsSerializer());
        callback.accept(EventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettingsSerializer());
        callback.accept(EventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettingsSerializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettingsSerializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFileProperty1_1Serializer());
        // The PTS_ constants are used as named in the enum. PTS_TASK_SELECTION_STARTED has a 1_1
        // version further down, and the other three PTS_ constants appear only at 1_0.
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStartedSerializer());
        callback.accept(EventType.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinishedSerializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTestSerializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimateSerializer());
        callback.accept(EventType.TEST_STARTED_1_1, new TestStarted1_1Serializer());
        // The configuration cache store and load each register a started and a finished constant.
        // The two finished constants get 1_1 versions later in the list, while the started ones
        // remain at 1_0.
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStartedSerializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinishedSerializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStartedSerializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinishedSerializer());
        callback.accept(EventType.BUILD_MODES_1_2, new BuildModes1_2Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfiguration1_1Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_1_0, new JavaToolchainSerializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsageSerializer());
        // TASK_FINISHED_1_7 is the eighth TASK_FINISHED version in this list, and only 1_8 follows
        // it.
        callback.accept(EventType.TASK_FINISHED_1_7, new TaskFinished1_7Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinished1_2Serializer());
        callback.accept(EventType.BUILD_IDENTIFIED_1_0, new BuildIdentifiedSerializer());
        callback.accept(EventType.TEST_STARTED_1_2, new TestStarted1_2Serializer());
        // CONFIGURATION_RESOLUTION_FINISHED_4_0 is the fourth version of that constant registered
        // here. Its 1_0, 2_0 and 3_0 pairings stay in place above.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_4_0, new ConfigurationResolutionFinished4_0Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0, new TaskInputsSnapshottingFinished2_0Serializer());
        callback.accept(EventType.TASK_IDENTITY_1_0, new TaskIdentitySerializer());
        // The PLANNED_TRANSFORM_STEP constants (identity, started and finished) and PLANNED_NODE
        // each start at 1_0. Of these, only PLANNED_TRANSFORM_STEP_FINISHED gets a 1_1 version
        // further down.
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_IDENTITY_1_0, new PlannedTransformStepIdentitySerializer());
        callback.accept(EventType.PLANNED_NODE_1_0, new PlannedNodeSerializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStartedSerializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_0, new PlannedTransformStepFinishedSerializer());
        callback.accept(EventType.TASK_REGISTRATION_SUMMARY_1_0, new TaskRegistrationSummarySerializer());
        callback.accept(EventType.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfigurationSerializer());
        // The TEST_ constants from here on each pair a 1_0 constant with an unsuffixed serializer.
        // File transfers register separate started and finished constants for input batches and
        // output batches.
        callback.accept(EventType.TEST_DISCOVERY_STARTED_1_0, new TestDiscoveryStartedSerializer());
        callback.accept(EventType.TEST_DISCOVERY_FINISHED_1_0, new TestDiscoveryFinishedSerializer());
        callback.accept(EventType.TEST_DISTRIBUTION_CONFIGURATION_1_0, new TestDistributionConfigurationSerializer());
        callback.accept(EventType.TEST_EXECUTOR_ASSIGNED_1_0, new TestExecutorAssignedSerializer());
        callback.accept(EventType.TEST_EXECUTOR_RELEASED_1_0, new TestExecutorReleasedSerializer());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestInputFileTransferBatchFinishedSerializer());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestInputFileTransferBatchStartedSerializer());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestOutputFileTransferBatchFinishedSerializer());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestOutputFileTransferBatchStartedSerializer());
        callback.accept(EventType.REMOTE_TEST_EXECUTORS_REQUESTED_1_0, new RemoteTestExecutorsRequestedSerializer());
        // TEST_STARTED_1_3 is the fourth TEST_STARTED version here, after 1_0, 1_1 and 1_2, each
        // with its own serializer class.
        callback.accept(EventType.TEST_STARTED_1_3, new TestStarted1_3Serializer());
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_1, new PtsTaskSelectionStarted1_1Serializer());
        callback.accept(EventType.END_OF_BUILD_STARTED_1_0, new EndOfBuildStartedSerializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_1, new PlannedTransformStepFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_2, new BuildCacheRemoteStoreFinished1_2Serializer());
        callback.accept(EventType.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinished1_1Serializer());
        callback.accept(EventType.ISOLATED_PROJECTS_SETTINGS_1_0, new IsolatedProjectsSettingsSerializer());
        // The TRANSFORM_ constants in this block all start at 1_0. Only
        // TRANSFORM_EXECUTION_FINISHED gets a 1_1 version further down, where
        // TRANSFORM_EXECUTION_SKIPPED is also added.
        callback.accept(EventType.TRANSFORM_IDENTIFICATION_1_0, new TransformIdentificationSerializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_REQUEST_1_0, new TransformExecutionRequestSerializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_STARTED_1_0, new TransformExecutionStartedSerializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_0, new TransformExecutionFinishedSerializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0, new TransformExecutionInputsSnapshottingStartedSerializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TransformExecutionInputsSnapshottingFinishedSerializer());
        callback.accept(EventType.TRANSFORM_ACTION_STARTED_1_0, new TransformActionStartedSerializer());
        callback.accept(EventType.TRANSFORM_ACTION_FINISHED_1_0, new TransformActionFinishedSerializer());
        // These four build cache started constants move to 2_0 with serializers named for 2_0.
        // Their 1_0 pairings above remain registered alongside them.
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_2_0, new BuildCachePackStarted2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_2_0, new BuildCacheUnpackStarted2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_2_0, new BuildCacheRemoteLoadStarted2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_2_0, new BuildCacheRemoteStoreStarted2_0Serializer());
        // Local build cache load and store each register a started and a finished 1_0 constant,
        // separate from the remote constants registered elsewhere in this list.
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_STARTED_1_0, new BuildCacheLocalLoadStartedSerializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0, new BuildCacheLocalLoadFinishedSerializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_STARTED_1_0, new BuildCacheLocalStoreStartedSerializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_FINISHED_1_0, new BuildCacheLocalStoreFinishedSerializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_DISABLED_1_0, new BuildCacheRemoteDisabledSerializer());
        callback.accept(EventType.TASK_FINISHED_1_8, new TaskFinished1_8Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_1, new TransformExecutionFinished1_1Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_SKIPPED_1_0, new TransformExecutionSkippedSerializer());
        callback.accept(EventType.EXECUTION_PHASE_STARTED_1_0, new ExecutionPhaseStartedSerializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_1, new ConfigurationCacheStoreFinished1_1Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_1, new ConfigurationCacheLoadFinished1_1Serializer());
        // RESOURCE_USAGE_1_0 is registered here, and RESOURCE_USAGE_2_0 a few lines down. Each
        // version has its own serializer class.
        callback.accept(EventType.RESOURCE_USAGE_1_0, new ResourceUsageSerializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_1, new UserCaptureSettings1_1Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0, new ConfigurationCacheCheckFingerprintFinishedSerializer());
        callback.accept(EventType.RESOURCE_USAGE_2_0, new ResourceUsage2_0Serializer());
        // BUILD_CACHE_REMOTE_STORE_FINISHED_1_3 joins the 1_0, 1_1 and 1_2 pairings above, and 1_4
        // follows near the end of the list.
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_3, new BuildCacheRemoteStoreFinished1_3Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_3, new NetworkDownloadActivityFinished1_3Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_STARTED_1_0, new ConfigurationCacheCheckFingerprintStartedSerializer());
        // The lines from here through TASK_REALIZATION_STARTED_1_1 each add a further version of a
        // constant that already has a pairing above. Every new version gets its own suffixed
        // serializer class rather than reusing the older one.
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_2, new ProjectEvaluationStarted1_2Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_3, new ProjectEvaluationFinished1_3Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_1, new ScriptApplicationStarted1_1Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_4, new ConfigurationResolutionStarted1_4Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_2, new TaskGraphCalculationStarted1_2Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_1, new BuildSrcBuildStarted1_1Serializer());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_1, new EvaluateSettingsStarted1_1Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_1, new PluginApplicationStarted1_1Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_1, new LifecycleListenerExecutionStarted1_1Serializer());
        callback.accept(EventType.TASK_STARTED_1_6, new TaskStarted1_6Serializer());
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_1, new TaskRealizationStarted1_1Serializer());
        callback.accept(EventType.BUILD_AGENT_CHECK_IN_FINISHED_1_0, new BuildAgentCheckInFinishedSerializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_2, new BuildCacheRemoteLoadFinished1_2Serializer());
        // BUILD_CACHE_REMOTE_STORE_FINISHED_1_4 is the fifth version of that constant here, the
        // most of any build cache constant in this list.
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_4, new BuildCacheRemoteStoreFinished1_4Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_FALLBACK_1_0, new BuildCacheRemoteFallbackSerializer());
        callback.accept(EventType.RESOLVED_ARTIFACT_1_0, new ResolvedArtifactSerializer());
        callback.accept(EventType.ARTIFACT_CACHE_LOCATION_1_0, new ArtifactCacheLocationSerializer());
        // RESOLVED_ARTIFACT_1_1 is registered beside RESOLVED_ARTIFACT_1_0 above. Another event
        // version is added as one more callback line with its own constant and serializer, leaving
        // existing pairs as they are.
        callback.accept(EventType.RESOLVED_ARTIFACT_1_1, new ResolvedArtifact1_1Serializer());
    }

}
