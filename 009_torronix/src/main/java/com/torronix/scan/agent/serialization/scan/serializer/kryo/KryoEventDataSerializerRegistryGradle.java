/*
 * Supplies the registry that pairs each BuildEventType constant, one per event version, with the
 * serializer object for that version's data. The constructor hands BuildEventType.class to the
 * generic base registry, and registerSerializers, which the base declares, feeds every pair to a
 * callback one call at a time in the written order. Nothing is stored here: each run of
 * registerSerializers builds new serializer instances, and what happens to the pairs is up to
 * whoever supplies the callback.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.event.BuildEventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.function.BiConsumer;

@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoEventDataSerializerRegistry<BuildEventType> {

    public KryoEventDataSerializerRegistryGradle() {
        // Passes the class object because generic type arguments are erased at run time, so the
        // type parameter alone carries no BuildEventType the base could use while running.
        super(BuildEventType.class);
    }

    /**
     * Calls callback once per event version, pairing a BuildEventType constant with a newly built
     * serializer. The second parameter is EventDataSerializer<?>, so the compiler accepts any
     * serializer beside any key, and nothing checks at compile time that a serializer matches its
     * constant. Each run of this method creates a separate set of serializer objects, and none of
     * them is returned or kept here, so they live only as long as the callback keeps them.
     */
    @Override
    protected void registerSerializers(BiConsumer<BuildEventType, EventDataSerializer<?>> callback) {
        // Every line follows one form: constant NAME_M_N goes with class NameVM_NSerializer, as
        // ANDROID_PLUGIN_APPLIED_1_0 goes with AndroidPluginAppliedV1_0Serializer. That naming
        // match is kept by hand and is the only link the code shows between them.
        callback.accept(BuildEventType.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginAppliedV1_0Serializer());
        callback.accept(BuildEventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStatsV1_0Serializer());
        callback.accept(BuildEventType.BUILD_AGENT_1_0, new BuildAgentV1_0Serializer());
        callback.accept(BuildEventType.BUILD_FINISHED_1_0, new BuildFinishedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_MODES_1_0, new BuildModesV1_0Serializer());
        callback.accept(BuildEventType.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasksV1_0Serializer());
        callback.accept(BuildEventType.BUILD_STARTED_1_0, new BuildStartedV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStartedV1_0Serializer());
        callback.accept(BuildEventType.DAEMON_STATE_1_0, new DaemonStateV1_0Serializer());
        callback.accept(BuildEventType.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthyV1_0Serializer());
        callback.accept(BuildEventType.GRADLE_LOADED_1_0, new GradleLoadedV1_0Serializer());
        callback.accept(BuildEventType.HARDWARE_1_0, new HardwareV1_0Serializer());
        callback.accept(BuildEventType.JVM_ARGS_1_0, new JvmArgsV1_0Serializer());
        callback.accept(BuildEventType.JVM_1_0, new JvmV1_0Serializer());
        callback.accept(BuildEventType.LOCALITY_1_0, new LocalityV1_0Serializer());
        callback.accept(BuildEventType.OS_1_0, new OsV1_0Serializer());
        callback.accept(BuildEventType.OUTPUT_LOG_EVENT_1_0, new OutputLogEventV1_0Serializer());
        callback.accept(BuildEventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEventV1_0Serializer());
        callback.accept(BuildEventType.PLUGIN_APPLIED_1_0, new PluginAppliedV1_0Serializer());
        callback.accept(BuildEventType.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinishedV1_0Serializer());
        callback.accept(BuildEventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStartedV1_0Serializer());
        callback.accept(BuildEventType.PROJECT_STRUCTURE_1_0, new ProjectStructureV1_0Serializer());
        callback.accept(BuildEventType.PROJECTS_EVALUATED_1_0, new ProjectsEvaluatedV1_0Serializer());
        callback.accept(BuildEventType.PROJECTS_LOADED_1_0, new ProjectsLoadedV1_0Serializer());
        callback.accept(BuildEventType.SETTINGS_EVALUATED_1_0, new SettingsEvaluatedV1_0Serializer());
        // The first of eight TASK_FINISHED entries: versions 1_0 through 1_7 each get their own
        // serializer class. Older versions stay listed beside newer ones, so the callback receives
        // one pair per version rather than one per event.
        callback.accept(BuildEventType.TASK_FINISHED_1_0, new TaskFinishedV1_0Serializer());
        // The first of six TASK_STARTED entries, covering versions 1_0 through 1_5. These are
        // spread through the list, with 1_1 and 1_2 passed back to back further down.
        callback.accept(BuildEventType.TASK_STARTED_1_0, new TaskStartedV1_0Serializer());
        callback.accept(BuildEventType.TEST_FINISHED_1_0, new TestFinishedV1_0Serializer());
        callback.accept(BuildEventType.TEST_OUTPUT_1_0, new TestOutputV1_0Serializer());
        // TEST_STARTED appears four times in all, as 1_0 here and as 1_1, 1_2 and 1_3 further
        // down, each paired with its own class.
        callback.accept(BuildEventType.TEST_STARTED_1_0, new TestStartedV1_0Serializer());
        // This call ends the largely alphabetical run above. From here the calls follow no name
        // order, so the callback sees keys in the order written, not sorted, and versions of one
        // event are scattered rather than grouped.
        callback.accept(BuildEventType.TASK_FINISHED_1_1, new TaskFinishedV1_1Serializer());
        callback.accept(BuildEventType.USER_LINK_1_0, new UserLinkV1_0Serializer());
        callback.accept(BuildEventType.USER_NAMED_VALUE_1_0, new UserNamedValueV1_0Serializer());
        callback.accept(BuildEventType.USER_TAG_1_0, new UserTagV1_0Serializer());
        callback.accept(BuildEventType.BUILD_MODES_1_1, new BuildModesV1_1Serializer());
        // CONFIGURATION_RESOLUTION_DATA has five entries: 1_0, 1_1, 1_2 and 1_3, then 2_0. Each
        // pairs with the matching V1_x or V2_0 class, so the major and minor numbers both show in
        // the class name.
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionDataV1_0Serializer());
        // CONFIGURATION_RESOLUTION_FINISHED moves by major number only. It appears as 1_0, 2_0,
        // 3_0 and 4_0, four entries in all, paired with V1_0, V2_0, V3_0 and V4_0 serializers.
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinishedV2_0Serializer());
        callback.accept(BuildEventType.TASK_FINISHED_1_2, new TaskFinishedV1_2Serializer());
        callback.accept(BuildEventType.TASK_STARTED_1_1, new TaskStartedV1_1Serializer());
        callback.accept(BuildEventType.TASK_STARTED_1_2, new TaskStartedV1_2Serializer());
        // NETWORK_DOWNLOAD_ACTIVITY_FINISHED reaches 1_2 and NETWORK_DOWNLOAD_ACTIVITY_STARTED
        // also reaches 1_2. The started and finished sides each have three entries, but their
        // later versions are passed at different points in the list.
        callback.accept(BuildEventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinishedV1_0Serializer());
        callback.accept(BuildEventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStartedV1_0Serializer());
        callback.accept(BuildEventType.TASK_FINISHED_1_3, new TaskFinishedV1_3Serializer());
        // BASIC_MEMORY_STATS_1_1 sits beside the 1_0 entry near the top. Both are passed, so both
        // keys reach the callback.
        callback.accept(BuildEventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStatsV1_1Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfigurationV1_0Serializer());
        callback.accept(BuildEventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinishedV1_1Serializer());
        callback.accept(BuildEventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStartedV1_1Serializer());
        callback.accept(BuildEventType.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasksV1_0Serializer());
        callback.accept(BuildEventType.SCOPE_IDS_1_0, new ScopeIdsV1_0Serializer());
        callback.accept(BuildEventType.TASK_FINISHED_1_4, new TaskFinishedV1_4Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummaryV1_0Serializer());
        callback.accept(BuildEventType.TASK_STARTED_1_3, new TaskStartedV1_3Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinishedV1_0Serializer());
        // The first of the BUILD_CACHE start and finish pairs at version 1_0, covering pack,
        // remote load, remote store and unpack. Each of the four started types later gets a 2_0
        // entry as well.
        callback.accept(BuildEventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStartedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinishedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStartedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinishedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStartedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinishedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStartedV1_0Serializer());
        // Unlike the run of versioned pairs around it, FILE_REF_ROOTS has only this 1_0 entry in
        // the list.
        callback.accept(BuildEventType.FILE_REF_ROOTS_1_0, new FileRefRootsV1_0Serializer());
        callback.accept(BuildEventType.PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinishedV1_0Serializer());
        callback.accept(BuildEventType.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStartedV1_0Serializer());
        // PROJECT_STRUCTURE has three entries: 1_0 near the top, this 1_1, and 1_2 a few calls
        // below.
        callback.accept(BuildEventType.PROJECT_STRUCTURE_1_1, new ProjectStructureV1_1Serializer());
        callback.accept(BuildEventType.SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinishedV1_0Serializer());
        callback.accept(BuildEventType.SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStartedV1_0Serializer());
        callback.accept(BuildEventType.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinishedV1_0Serializer());
        callback.accept(BuildEventType.TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStartedV1_0Serializer());
        // DAEMON_STATE_1_1 joins the 1_0 entry from the alphabetical run. DAEMON_UNHEALTHY keeps
        // only its 1_0 entry.
        callback.accept(BuildEventType.DAEMON_STATE_1_1, new DaemonStateV1_1Serializer());
        callback.accept(BuildEventType.ENCODING_1_0, new EncodingV1_0Serializer());
        callback.accept(BuildEventType.PROJECT_STRUCTURE_1_2, new ProjectStructureV1_2Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStartedV1_1Serializer());
        callback.accept(BuildEventType.PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinishedV1_1Serializer());
        callback.accept(BuildEventType.PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStartedV1_1Serializer());
        // TASK_STARTED_1_4 and TASK_FINISHED_1_5 are passed next to each other. The started and
        // finished versions do not advance together: here started is at 1_4 while finished is at
        // 1_5.
        callback.accept(BuildEventType.TASK_STARTED_1_4, new TaskStartedV1_4Serializer());
        callback.accept(BuildEventType.TASK_FINISHED_1_5, new TaskFinishedV1_5Serializer());
        // TASK_GRAPH_CALCULATION_FINISHED has three entries, 1_0, 1_1 and 1_2, while
        // TASK_GRAPH_CALCULATION_STARTED stops at 1_1. So the two sides have different counts.
        callback.accept(BuildEventType.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinishedV1_1Serializer());
        callback.accept(BuildEventType.TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStartedV1_1Serializer());
        callback.accept(BuildEventType.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinishedV1_0Serializer());
        callback.accept(BuildEventType.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStartedV1_0Serializer());
        callback.accept(BuildEventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinishedV1_0Serializer());
        callback.accept(BuildEventType.LOAD_BUILD_STARTED_1_0, new LoadBuildStartedV1_0Serializer());
        callback.accept(BuildEventType.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinishedV1_0Serializer());
        callback.accept(BuildEventType.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStartedV1_0Serializer());
        // OUTPUT_LOG_EVENT has three entries, 1_0, 1_1 and 1_2, and OUTPUT_STYLED_TEXT_EVENT has
        // two. Each is paired with its own versioned class.
        callback.accept(BuildEventType.OUTPUT_LOG_EVENT_1_1, new OutputLogEventV1_1Serializer());
        callback.accept(BuildEventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEventV1_1Serializer());
        // The second versions of the four BUILD_CACHE finished types follow here, all at 1_1.
        // Remote store goes on to a 1_2 entry further down, giving it three finished entries
        // against two for the others.
        callback.accept(BuildEventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinishedV1_1Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinishedV1_1Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinishedV1_1Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinishedV1_1Serializer());
        callback.accept(BuildEventType.BUILD_FINISHED_1_1, new BuildFinishedV1_1Serializer());
        callback.accept(BuildEventType.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinishedV1_0Serializer());
        callback.accept(BuildEventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStartedV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionDataV1_1Serializer());
        // EXCEPTION_DATA has two entries, this 1_0 and a later 1_1.
        callback.accept(BuildEventType.EXCEPTION_DATA_1_0, new ExceptionDataV1_0Serializer());
        callback.accept(BuildEventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinishedV1_2Serializer());
        callback.accept(BuildEventType.OUTPUT_LOG_EVENT_1_2, new OutputLogEventV1_2Serializer());
        callback.accept(BuildEventType.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStartedV1_0Serializer());
        callback.accept(BuildEventType.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStartedV1_0Serializer());
        // PROJECT_EVALUATION_FINISHED reaches 1_2 here, while PROJECT_EVALUATION_STARTED stops at
        // 1_1.
        callback.accept(BuildEventType.PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinishedV1_2Serializer());
        callback.accept(BuildEventType.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStartedV1_0Serializer());
        callback.accept(BuildEventType.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStartedV1_0Serializer());
        callback.accept(BuildEventType.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStartedV1_0Serializer());
        callback.accept(BuildEventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinishedV1_0Serializer());
        callback.accept(BuildEventType.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStartedV1_0Serializer());
        callback.accept(BuildEventType.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinishedV1_0Serializer());
        callback.accept(BuildEventType.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStartedV1_0Serializer());
        callback.accept(BuildEventType.TEST_FINISHED_1_1, new TestFinishedV1_1Serializer());
        // This group starts the 1_2 step for configuration resolution data and started events. The
        // 1_3 step follows further down, and data alone then moves to 2_0.
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionDataV1_2Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStartedV1_2Serializer());
        // DEPRECATED_USAGE_TRACE_DATA and DEPRECATED_USAGE each get a 1_1 entry later.
        // DEPRECATION_NOTICE also reaches 1_1, so each of the three has two entries.
        callback.accept(BuildEventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceDataV1_0Serializer());
        callback.accept(BuildEventType.DEPRECATED_USAGE_1_0, new DeprecatedUsageV1_0Serializer());
        callback.accept(BuildEventType.DEPRECATION_NOTICE_1_0, new DeprecationNoticeV1_0Serializer());
        callback.accept(BuildEventType.EXCEPTION_DATA_1_1, new ExceptionDataV1_1Serializer());
        callback.accept(BuildEventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStartedV1_0Serializer());
        // LOAD_BUILD_STARTED_1_1 is passed alongside the earlier 1_0 entry, while
        // LOAD_BUILD_FINISHED has only 1_0.
        callback.accept(BuildEventType.LOAD_BUILD_STARTED_1_1, new LoadBuildStartedV1_1Serializer());
        callback.accept(BuildEventType.REPOSITORY_1_0, new RepositoryV1_0Serializer());
        callback.accept(BuildEventType.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinishedV1_0Serializer());
        callback.accept(BuildEventType.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStartedV1_0Serializer());
        callback.accept(BuildEventType.TASK_FINISHED_1_6, new TaskFinishedV1_6Serializer());
        // This starts the TASK_INPUTS detail entries, all at 1_0 here. TASK_INPUTS_FILE_PROPERTY
        // later gains 1_1, and TASK_INPUTS_SNAPSHOTTING_FINISHED later gains 2_0.
        callback.accept(BuildEventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRootV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFilePropertyV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSettingV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementationV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNamesV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinishedV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStartedV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValuePropertiesV1_0Serializer());
        callback.accept(BuildEventType.TASK_STARTED_1_5, new TaskStartedV1_5Serializer());
        callback.accept(BuildEventType.COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackDataV1_0Serializer());
        callback.accept(BuildEventType.DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceDataV1_1Serializer());
        callback.accept(BuildEventType.DEPRECATED_USAGE_1_1, new DeprecatedUsageV1_1Serializer());
        callback.accept(BuildEventType.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionDataV1_0Serializer());
        callback.accept(BuildEventType.ANNOTATION_PROCESSOR_1_0, new AnnotationProcessorV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionDataV1_3Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStartedV1_3Serializer());
        callback.accept(BuildEventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStartedV1_2Serializer());
        callback.accept(BuildEventType.TASK_ACTION_FINISHED_1_0, new TaskActionFinishedV1_0Serializer());
        callback.accept(BuildEventType.TASK_ACTION_STARTED_1_0, new TaskActionStartedV1_0Serializer());
        // CONFIGURATION_RESOLUTION_DATA_2_0 and CONFIGURATION_RESOLUTION_FINISHED_3_0 are passed
        // back to back. The data and finished types keep separate version numbers, so neither
        // number can be inferred from the other.
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionDataV2_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinishedV3_0Serializer());
        callback.accept(BuildEventType.PLANNED_TASK_1_0, new PlannedTaskV1_0Serializer());
        callback.accept(BuildEventType.DEPRECATION_NOTICE_1_1, new DeprecationNoticeV1_1Serializer());
        callback.accept(BuildEventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettingsV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettingsV1_0Serializer());
        callback.accept(BuildEventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettingsV1_0Serializer());
        callback.accept(BuildEventType.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettingsV1_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFilePropertyV1_1Serializer());
        // Constants with the PTS_ prefix are used as they stand. Only PTS_TASK_SELECTION_STARTED
        // later gets a second entry, at 1_1.
        callback.accept(BuildEventType.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStartedV1_0Serializer());
        callback.accept(BuildEventType.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinishedV1_0Serializer());
        callback.accept(BuildEventType.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTestV1_0Serializer());
        callback.accept(BuildEventType.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimateV1_0Serializer());
        callback.accept(BuildEventType.TEST_STARTED_1_1, new TestStartedV1_1Serializer());
        callback.accept(BuildEventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStartedV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinishedV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStartedV1_0Serializer());
        callback.accept(BuildEventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinishedV1_0Serializer());
        // BUILD_MODES reaches its third entry, 1_2, after 1_0 and 1_1. BUILD_CACHE_CONFIGURATION
        // gets its second entry, 1_1, on the next line.
        callback.accept(BuildEventType.BUILD_MODES_1_2, new BuildModesV1_2Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfigurationV1_1Serializer());
        callback.accept(BuildEventType.JAVA_TOOLCHAIN_1_0, new JavaToolchainV1_0Serializer());
        callback.accept(BuildEventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsageV1_0Serializer());
        // TASK_FINISHED_1_7 is the last of its eight entries, so it carries the highest
        // TASK_FINISHED number passed anywhere in the list.
        callback.accept(BuildEventType.TASK_FINISHED_1_7, new TaskFinishedV1_7Serializer());
        callback.accept(BuildEventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinishedV1_2Serializer());
        callback.accept(BuildEventType.BUILD_IDENTIFIED_1_0, new BuildIdentifiedV1_0Serializer());
        callback.accept(BuildEventType.TEST_STARTED_1_2, new TestStartedV1_2Serializer());
        // This 4_0 entry is the fourth CONFIGURATION_RESOLUTION_FINISHED version. Like all the
        // others, the older versions are still passed alongside it.
        callback.accept(BuildEventType.CONFIGURATION_RESOLUTION_FINISHED_4_0, new ConfigurationResolutionFinishedV4_0Serializer());
        callback.accept(BuildEventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0, new TaskInputsSnapshottingFinishedV2_0Serializer());
        callback.accept(BuildEventType.TASK_IDENTITY_1_0, new TaskIdentityV1_0Serializer());
        // The PLANNED_TRANSFORM_STEP entries begin here. The finished side later gains a 1_1
        // entry, while the identity and started sides stay at 1_0.
        callback.accept(BuildEventType.PLANNED_TRANSFORM_STEP_IDENTITY_1_0, new PlannedTransformStepIdentityV1_0Serializer());
        callback.accept(BuildEventType.PLANNED_NODE_1_0, new PlannedNodeV1_0Serializer());
        callback.accept(BuildEventType.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStartedV1_0Serializer());
        callback.accept(BuildEventType.PLANNED_TRANSFORM_STEP_FINISHED_1_0, new PlannedTransformStepFinishedV1_0Serializer());
        callback.accept(BuildEventType.TASK_REGISTRATION_SUMMARY_1_0, new TaskRegistrationSummaryV1_0Serializer());
        callback.accept(BuildEventType.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfigurationV1_0Serializer());
        // This starts a block of test execution entries, each at 1_0 and each with its own class,
        // so the number of pairs rises by one per line.
        callback.accept(BuildEventType.TEST_DISCOVERY_STARTED_1_0, new TestDiscoveryStartedV1_0Serializer());
        callback.accept(BuildEventType.TEST_DISCOVERY_FINISHED_1_0, new TestDiscoveryFinishedV1_0Serializer());
        callback.accept(BuildEventType.TEST_DISTRIBUTION_CONFIGURATION_1_0, new TestDistributionConfigurationV1_0Serializer());
        callback.accept(BuildEventType.TEST_EXECUTOR_ASSIGNED_1_0, new TestExecutorAssignedV1_0Serializer());
        callback.accept(BuildEventType.TEST_EXECUTOR_RELEASED_1_0, new TestExecutorReleasedV1_0Serializer());
        callback.accept(BuildEventType.TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestInputFileTransferBatchFinishedV1_0Serializer());
        callback.accept(BuildEventType.TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestInputFileTransferBatchStartedV1_0Serializer());
        callback.accept(BuildEventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestOutputFileTransferBatchFinishedV1_0Serializer());
        callback.accept(BuildEventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestOutputFileTransferBatchStartedV1_0Serializer());
        callback.accept(BuildEventType.REMOTE_TEST_EXECUTORS_REQUESTED_1_0, new RemoteTestExecutorsRequestedV1_0Serializer());
        callback.accept(BuildEventType.TEST_STARTED_1_3, new TestStartedV1_3Serializer());
        callback.accept(BuildEventType.PTS_TASK_SELECTION_STARTED_1_1, new PtsTaskSelectionStartedV1_1Serializer());
        callback.accept(BuildEventType.END_OF_BUILD_STARTED_1_0, new EndOfBuildStartedV1_0Serializer());
        // PLANNED_TRANSFORM_STEP_FINISHED_1_1 and BUILD_CACHE_REMOTE_STORE_FINISHED_1_2 are later
        // versions whose earlier entries sit well above.
        callback.accept(BuildEventType.PLANNED_TRANSFORM_STEP_FINISHED_1_1, new PlannedTransformStepFinishedV1_1Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_2, new BuildCacheRemoteStoreFinishedV1_2Serializer());
        callback.accept(BuildEventType.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinishedV1_1Serializer());
        callback.accept(BuildEventType.ISOLATED_PROJECTS_SETTINGS_1_0, new IsolatedProjectsSettingsV1_0Serializer());
        // The TRANSFORM entries come as identification, request, then execution and action start
        // and finish pairs. All are at 1_0, each passed once.
        callback.accept(BuildEventType.TRANSFORM_IDENTIFICATION_1_0, new TransformIdentificationV1_0Serializer());
        callback.accept(BuildEventType.TRANSFORM_EXECUTION_REQUEST_1_0, new TransformExecutionRequestV1_0Serializer());
        callback.accept(BuildEventType.TRANSFORM_EXECUTION_STARTED_1_0, new TransformExecutionStartedV1_0Serializer());
        callback.accept(BuildEventType.TRANSFORM_EXECUTION_FINISHED_1_0, new TransformExecutionFinishedV1_0Serializer());
        callback.accept(BuildEventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0, new TransformExecutionInputsSnapshottingStartedV1_0Serializer());
        callback.accept(BuildEventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TransformExecutionInputsSnapshottingFinishedV1_0Serializer());
        callback.accept(BuildEventType.TRANSFORM_ACTION_STARTED_1_0, new TransformActionStartedV1_0Serializer());
        callback.accept(BuildEventType.TRANSFORM_ACTION_FINISHED_1_0, new TransformActionFinishedV1_0Serializer());
        // These four calls give the 2_0 versions of the BUILD_CACHE started types: pack, unpack,
        // remote load and remote store. Their 1_0 entries remain, so each of these types reaches
        // the callback under two keys.
        callback.accept(BuildEventType.BUILD_CACHE_PACK_STARTED_2_0, new BuildCachePackStartedV2_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_UNPACK_STARTED_2_0, new BuildCacheUnpackStartedV2_0Serializer());
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_LOAD_STARTED_2_0, new BuildCacheRemoteLoadStartedV2_0Serializer());
        // This is the last of 210 callback calls; every line of the method body is one call. After
        // it the method returns, so every pair the callback ever receives from a run comes from
        // the calls above.
        callback.accept(BuildEventType.BUILD_CACHE_REMOTE_STORE_STARTED_2_0, new BuildCacheRemoteStoreStartedV2_0Serializer());
    }

}
