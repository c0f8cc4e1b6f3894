/*
 * Pairs each Gradle EventType constant, one constant per event and format version, with a newly
 * built Kryo serializer for that event's data, and hands every pair to a callback instead of
 * storing it. The constructor passes EventType.class to KryoEventDataSerializerRegistry, and
 * registerSerializers is the override that supplies the pairs. Each run of registerSerializers
 * makes 171 callback calls in source order, each with one constant and one new serializer
 * instance. Older versions of an event keep their own lines beside the newer ones, for example
 * TASK_FINISHED from 1_0 through 1_7.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.a.EventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.function.BiConsumer;

/**
 * Registers the Kryo serializer for each event type and version recorded by Gradle builds.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoEventDataSerializerRegistry<EventType> {

    /**
     * Public and without arguments, so callers supply nothing. It passes EventType.class up to the
     * base class, which matches the EventType type argument in the extends clause, so the class
     * object and the generic key type name the same enum.
     */
    public KryoEventDataSerializerRegistryGradle() {
        super(EventType.class);
    }

    /**
     * Pairs are reported rather than returned. Each callback.accept call hands over one constant
     * and one serializer, and nothing is kept here, so what happens to a pair, including how a
     * repeated constant would be treated, depends on the callback. Every run builds 171 new
     * serializer objects, so no instances are shared between runs. Because the value type is
     * EventDataSerializer<?>, the compiler does not check that a serializer fits the constant it
     * is paired with; a wrong pairing compiles, and only the matching names on each line guard
     * against it.
     */
    @Override
    protected void registerSerializers(BiConsumer<EventType, EventDataSerializer<?>> callback) {
        // The opening run, down to TEST_STARTED_1_0, holds only 1_0 constants in near-alphabetical
        // order. After it the list is not sorted as a whole: later lines mix new events with newer
        // versions of earlier ones. Each call here is independent of the others within this
        // method, and any weight given to their order belongs to the callback.
        callback.accept(EventType.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginApplied_1_0_Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStats_1_0_Serializer());
        callback.accept(EventType.BUILD_AGENT_1_0, new BuildAgent_1_0_Serializer());
        // Every version gets its own constant and its own serializer class. BUILD_FINISHED_1_0
        // here and BUILD_FINISHED_1_1 further down are separate lines, so supporting a new version
        // means adding a line. Deleting this line would stop this method from ever passing the 1_0
        // constant to the callback.
        callback.accept(EventType.BUILD_FINISHED_1_0, new BuildFinished_1_0_Serializer());
        callback.accept(EventType.BUILD_MODES_1_0, new BuildModes_1_0_Serializer());
        callback.accept(EventType.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasks_1_0_Serializer());
        callback.accept(EventType.BUILD_STARTED_1_0, new BuildStarted_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinished_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStarted_1_0_Serializer());
        // DAEMON_STATE gets a second line at 1_1 further down, and the 1_0 line stays, so both
        // constants are still handed over.
        callback.accept(EventType.DAEMON_STATE_1_0, new DaemonState_1_0_Serializer());
        callback.accept(EventType.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthy_1_0_Serializer());
        callback.accept(EventType.GRADLE_LOADED_1_0, new GradleLoaded_1_0_Serializer());
        callback.accept(EventType.HARDWARE_1_0, new Hardware_1_0_Serializer());
        callback.accept(EventType.JVM_ARGS_1_0, new JvmArgs_1_0_Serializer());
        callback.accept(EventType.JVM_1_0, new Jvm_1_0_Serializer());
        callback.accept(EventType.LOCALITY_1_0, new Locality_1_0_Serializer());
        callback.accept(EventType.OS_1_0, new Os_1_0_Serializer());
        // OUTPUT_LOG_EVENT ends up with three lines (1_0, 1_1, 1_2), while
        // OUTPUT_STYLED_TEXT_EVENT on the next line ends up with two (1_0, 1_1). Related events do
        // not move their versions together.
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_0, new OutputLogEvent_1_0_Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEvent_1_0_Serializer());
        callback.accept(EventType.PLUGIN_APPLIED_1_0, new PluginApplied_1_0_Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinished_1_0_Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStarted_1_0_Serializer());
        // PROJECT_STRUCTURE appears three times in all: 1_0 here, then 1_1 and 1_2 further down,
        // each with its own class.
        callback.accept(EventType.PROJECT_STRUCTURE_1_0, new ProjectStructure_1_0_Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_1_0, new ProjectsEvaluated_1_0_Serializer());
        callback.accept(EventType.PROJECTS_LOADED_1_0, new ProjectsLoaded_1_0_Serializer());
        callback.accept(EventType.SETTINGS_EVALUATED_1_0, new SettingsEvaluated_1_0_Serializer());
        callback.accept(EventType.TASK_FINISHED_1_0, new TaskFinished_1_0_Serializer());
        callback.accept(EventType.TASK_STARTED_1_0, new TaskStarted_1_0_Serializer());
        callback.accept(EventType.TEST_FINISHED_1_0, new TestFinished_1_0_Serializer());
        callback.accept(EventType.TEST_OUTPUT_1_0, new TestOutput_1_0_Serializer());
        callback.accept(EventType.TEST_STARTED_1_0, new TestStarted_1_0_Serializer());
        // This is the first line above 1_0, and it sits apart from TASK_FINISHED_1_0 above.
        // TASK_FINISHED gets eight lines in all, 1_0 through 1_7, and each uses a distinct
        // serializer class.
        callback.accept(EventType.TASK_FINISHED_1_1, new TaskFinished_1_1_Serializer());
        callback.accept(EventType.USER_LINK_1_0, new UserLink_1_0_Serializer());
        callback.accept(EventType.USER_NAMED_VALUE_1_0, new UserNamedValue_1_0_Serializer());
        callback.accept(EventType.USER_TAG_1_0, new UserTag_1_0_Serializer());
        // BUILD_MODES has three lines: 1_0 above, 1_1 here and 1_2 near the end of the list.
        callback.accept(EventType.BUILD_MODES_1_1, new BuildModes_1_1_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionData_1_0_Serializer());
        // The suffix can step a major number. CONFIGURATION_RESOLUTION_FINISHED goes from 1_0
        // straight to 2_0 here, with no 1_1 line, and to 3_0 later. The same one-line pattern
        // covers major and minor steps.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished_2_0_Serializer());
        callback.accept(EventType.TASK_FINISHED_1_2, new TaskFinished_1_2_Serializer());
        callback.accept(EventType.TASK_STARTED_1_1, new TaskStarted_1_1_Serializer());
        callback.accept(EventType.TASK_STARTED_1_2, new TaskStarted_1_2_Serializer());
        // Each half of a started/finished pair is versioned on its own line. Here both halves are
        // at 1_0, but NETWORK_DOWNLOAD_ACTIVITY_FINISHED reaches 1_2 in the list before
        // NETWORK_DOWNLOAD_ACTIVITY_STARTED does. A new version of one half needs no line for the
        // other.
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinished_1_0_Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStarted_1_0_Serializer());
        callback.accept(EventType.TASK_FINISHED_1_3, new TaskFinished_1_3_Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStats_1_1_Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfiguration_1_0_Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished_1_1_Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted_1_1_Serializer());
        callback.accept(EventType.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasks_1_0_Serializer());
        callback.accept(EventType.SCOPE_IDS_1_0, new ScopeIds_1_0_Serializer());
        callback.accept(EventType.TASK_FINISHED_1_4, new TaskFinished_1_4_Serializer());
        callback.accept(EventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummary_1_0_Serializer());
        callback.accept(EventType.TASK_STARTED_1_3, new TaskStarted_1_3_Serializer());
        // Of these eight build-cache lines, only the four FINISHED constants get 1_1 lines further
        // down. The four STARTED constants stay at 1_0 throughout this method.
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinished_1_0_Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStarted_1_0_Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinished_1_0_Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStarted_1_0_Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinished_1_0_Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStarted_1_0_Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinished_1_0_Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStarted_1_0_Serializer());
        callback.accept(EventType.FILE_REF_ROOTS_1_0, new FileRefRoots_1_0_Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinished_1_0_Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStarted_1_0_Serializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_1, new ProjectStructure_1_1_Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinished_1_0_Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStarted_1_0_Serializer());
        // TASK_GRAPH_CALCULATION_FINISHED reaches 1_2, while its STARTED partner on the next line
        // reaches only 1_1.
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinished_1_0_Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStarted_1_0_Serializer());
        callback.accept(EventType.DAEMON_STATE_1_1, new DaemonState_1_1_Serializer());
        callback.accept(EventType.ENCODING_1_0, new Encoding_1_0_Serializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_2, new ProjectStructure_1_2_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStarted_1_1_Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinished_1_1_Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStarted_1_1_Serializer());
        callback.accept(EventType.TASK_STARTED_1_4, new TaskStarted_1_4_Serializer());
        callback.accept(EventType.TASK_FINISHED_1_5, new TaskFinished_1_5_Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinished_1_1_Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStarted_1_1_Serializer());
        // From here through the PROJECTS_LOADED_EXECUTION lines, as with most pairs above, the
        // FINISHED constant is listed just before its STARTED partner.
        callback.accept(EventType.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinished_1_0_Serializer());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStarted_1_0_Serializer());
        callback.accept(EventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinished_1_0_Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_0, new LoadBuildStarted_1_0_Serializer());
        callback.accept(EventType.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinished_1_0_Serializer());
        callback.accept(EventType.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStarted_1_0_Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_1, new OutputLogEvent_1_1_Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent_1_1_Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished_1_1_Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished_1_1_Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished_1_1_Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished_1_1_Serializer());
        callback.accept(EventType.BUILD_FINISHED_1_1, new BuildFinished_1_1_Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinished_1_0_Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStarted_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData_1_1_Serializer());
        // EXCEPTION_DATA gets a 1_1 line later. This 1_0 pairing stays, so data written in either
        // format still has a serializer passed to the callback.
        callback.accept(EventType.EXCEPTION_DATA_1_0, new ExceptionData_1_0_Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished_1_2_Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_2, new OutputLogEvent_1_2_Serializer());
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinished_1_0_Serializer());
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStarted_1_0_Serializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinished_1_0_Serializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStarted_1_0_Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinished_1_2_Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinished_1_0_Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStarted_1_0_Serializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinished_1_0_Serializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStarted_1_0_Serializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinished_1_0_Serializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStarted_1_0_Serializer());
        callback.accept(EventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinished_1_0_Serializer());
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStarted_1_0_Serializer());
        callback.accept(EventType.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinished_1_0_Serializer());
        callback.accept(EventType.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStarted_1_0_Serializer());
        callback.accept(EventType.TEST_FINISHED_1_1, new TestFinished_1_1_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData_1_2_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted_1_2_Serializer());
        // DEPRECATED_USAGE_TRACE_DATA, DEPRECATED_USAGE and DEPRECATION_NOTICE each later get a
        // 1_1 line. The notice's 1_1 line comes well after the other two.
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceData_1_0_Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_0, new DeprecatedUsage_1_0_Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_0, new DeprecationNotice_1_0_Serializer());
        callback.accept(EventType.EXCEPTION_DATA_1_1, new ExceptionData_1_1_Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinished_1_0_Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStarted_1_0_Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_1, new LoadBuildStarted_1_1_Serializer());
        callback.accept(EventType.REPOSITORY_1_0, new Repository_1_0_Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinished_1_0_Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStarted_1_0_Serializer());
        callback.accept(EventType.TASK_FINISHED_1_6, new TaskFinished_1_6_Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRoot_1_0_Serializer());
        // Of the TASK_INPUTS constants, only TASK_INPUTS_FILE_PROPERTY gets a second version (1_1)
        // in this method. The rest are paired once, at 1_0.
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFileProperty_1_0_Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSetting_1_0_Serializer());
        callback.accept(EventType.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementation_1_0_Serializer());
        callback.accept(EventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNames_1_0_Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinished_1_0_Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStarted_1_0_Serializer());
        callback.accept(EventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValueProperties_1_0_Serializer());
        // TASK_STARTED_1_5 is the highest TASK_STARTED version here. That gives six TASK_STARTED
        // lines against eight for TASK_FINISHED, so the two halves do not share version numbers.
        callback.accept(EventType.TASK_STARTED_1_5, new TaskStarted_1_5_Serializer());
        callback.accept(EventType.COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackData_1_0_Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceData_1_1_Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_1, new DeprecatedUsage_1_1_Serializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionData_1_0_Serializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_1_0, new AnnotationProcessor_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionData_1_3_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStarted_1_3_Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStarted_1_2_Serializer());
        callback.accept(EventType.TASK_ACTION_FINISHED_1_0, new TaskActionFinished_1_0_Serializer());
        callback.accept(EventType.TASK_ACTION_STARTED_1_0, new TaskActionStarted_1_0_Serializer());
        // CONFIGURATION_RESOLUTION_DATA has five lines: 1_0, 1_1, 1_2, 1_3 and this 2_0.
        // CONFIGURATION_RESOLUTION_STARTED stops at 1_3 in this list.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData_2_0_Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished_3_0_Serializer());
        callback.accept(EventType.PLANNED_TASK_1_0, new PlannedTask_1_0_Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_1, new DeprecationNotice_1_1_Serializer());
        callback.accept(EventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettings_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettings_1_0_Serializer());
        callback.accept(EventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettings_1_0_Serializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettings_1_0_Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFileProperty_1_1_Serializer());
        // The four PTS_ constants are each paired only once, at 1_0. From this point the STARTED
        // constant of a pair is listed before its FINISHED partner, the reverse of most pairs
        // above.
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStarted_1_0_Serializer());
        callback.accept(EventType.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinished_1_0_Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTest_1_0_Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimate_1_0_Serializer());
        callback.accept(EventType.TEST_STARTED_1_1, new TestStarted_1_1_Serializer());
        // The configuration cache store and load events each come as a STARTED and FINISHED pair
        // at 1_0, so four lines cover the two operations.
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStarted_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinished_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStarted_1_0_Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinished_1_0_Serializer());
        // BUILD_MODES_1_2 and BUILD_CACHE_CONFIGURATION_1_1 on the next line sit beside their
        // earlier versions rather than replacing them.
        callback.accept(EventType.BUILD_MODES_1_2, new BuildModes_1_2_Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfiguration_1_1_Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_1_0, new JavaToolchain_1_0_Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsage_1_0_Serializer());
        // This is the eighth and highest TASK_FINISHED line.
        callback.accept(EventType.TASK_FINISHED_1_7, new TaskFinished_1_7_Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinished_1_2_Serializer());
        // This is the last of the 171 pairings. A constant with no line in this method is never
        // handed to the callback, so a new event type or version needs its own line added here
        // alongside its serializer class.
        callback.accept(EventType.BUILD_IDENTIFIED_1_0, new BuildIdentified_1_0_Serializer());
    }

}
