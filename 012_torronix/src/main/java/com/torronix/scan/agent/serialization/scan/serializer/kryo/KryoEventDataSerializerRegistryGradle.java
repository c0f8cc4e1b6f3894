/*
 * Pairs each versioned build-event type key with a newly built EventDataSerializer and hands every
 * pair, one at a time, to a callback supplied by the generic KryoSerializerRegistry superclass.
 * The constructor passes EventType.class up so the superclass receives the key type as a Class
 * object, matching its type argument. registerSerializers is a protected hook that keeps no map or
 * other state of its own, so storing, looking up and handling repeated keys all happen wherever
 * the callback sends the pairs. Several versions of one event kind sit side by side, each under
 * its own key and with its own serializer class carrying the same version suffix.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.event.EventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.function.BiConsumer;

/**
 * Declared final, so the set of pairs can't be widened by subclassing; a new event key or version
 * has to be added as another callback.accept call in registerSerializers below.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoSerializerRegistry<EventType> {

    /**
     * No arguments are needed because the key type is fixed by the type argument. The Class
     * literal passed up names that same type, so the generic parameter and the runtime Class stay
     * consistent.
     */
    public KryoEventDataSerializerRegistryGradle() {
        super(EventType.class);
    }

    /**
     * Emits its pairs by calling callback.accept once per pair in textual order and returns
     * nothing. Each call builds a new serializer object, so no two keys share an instance within
     * one run of this method, and calling it again builds a fresh set. Whatever callback.accept
     * throws is not caught here, so a failure on one pair stops the calls that follow it.
     */
    @Override
    protected void registerSerializers(BiConsumer<EventType, EventDataSerializer<?>> callback) {
        // Every entry from here down to TEST_STARTED_1_0 carries the 1_0 suffix. From
        // TASK_FINISHED_1_1 onward, newer versions of earlier kinds are mixed in with further 1_0
        // keys such as USER_LINK_1_0, so the list is not grouped by event kind.
        callback.accept(EventType.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginAppliedSerializer_1_0());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStatsSerializer_1_0());
        // BUILD_AGENT_1_0 and BUILD_AGENT_CHECK_IN_FINISHED_1_0, the last call in the method, are
        // separate keys with separate serializer classes; a shared name prefix does not make them
        // versions of one another.
        callback.accept(EventType.BUILD_AGENT_1_0, new BuildAgentSerializer_1_0());
        // BUILD_FINISHED has a second key, BUILD_FINISHED_1_1, much further down. Both stay
        // registered, each pointing at the serializer whose class name ends in the same version
        // suffix as the key.
        callback.accept(EventType.BUILD_FINISHED_1_0, new BuildFinishedSerializer_1_0());
        // BUILD_MODES appears three times in the method, as 1_0, 1_1 and 1_2, each bound to
        // BuildModesSerializer with the matching suffix.
        callback.accept(EventType.BUILD_MODES_1_0, new BuildModesSerializer_1_0());
        callback.accept(EventType.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasksSerializer_1_0());
        callback.accept(EventType.BUILD_STARTED_1_0, new BuildStartedSerializer_1_0());
        // CONFIGURATION_RESOLUTION_FINISHED is bumped by major version rather than minor: 1_0
        // here, then 2_0, 3_0 and 4_0 later, four keys in all. A major bump does not remove the
        // earlier entry.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinishedSerializer_1_0());
        // CONFIGURATION_RESOLUTION_STARTED grows separately from its FINISHED partner, reaching
        // 1_4 near the end while FINISHED reaches 4_0, so a started key and a finished key for the
        // same kind need not share a version number.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStartedSerializer_1_0());
        // DAEMON_STATE gets a 1_1 key later, and DAEMON_UNHEALTHY stays at 1_0; neighbouring kinds
        // are versioned independently of each other.
        callback.accept(EventType.DAEMON_STATE_1_0, new DaemonStateSerializer_1_0());
        callback.accept(EventType.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthySerializer_1_0());
        callback.accept(EventType.GRADLE_LOADED_1_0, new GradleLoadedSerializer_1_0());
        callback.accept(EventType.HARDWARE_1_0, new HardwareSerializer_1_0());
        callback.accept(EventType.JVM_ARGS_1_0, new JvmArgsSerializer_1_0());
        // JVM_1_0 and JVM_ARGS_1_0 are distinct keys bound to different serializer classes.
        callback.accept(EventType.JVM_1_0, new JvmSerializer_1_0());
        callback.accept(EventType.LOCALITY_1_0, new LocalitySerializer_1_0());
        callback.accept(EventType.OS_1_0, new OsSerializer_1_0());
        // OUTPUT_LOG_EVENT goes on to 1_1 and 1_2, while OUTPUT_STYLED_TEXT_EVENT on the next line
        // stops at 1_1, so each kind's newest version has to be read off its own entries.
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_0, new OutputLogEventSerializer_1_0());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEventSerializer_1_0());
        callback.accept(EventType.PLUGIN_APPLIED_1_0, new PluginAppliedSerializer_1_0());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinishedSerializer_1_0());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStartedSerializer_1_0());
        callback.accept(EventType.PROJECT_STRUCTURE_1_0, new ProjectStructureSerializer_1_0());
        callback.accept(EventType.PROJECTS_EVALUATED_1_0, new ProjectsEvaluatedSerializer_1_0());
        callback.accept(EventType.PROJECTS_LOADED_1_0, new ProjectsLoadedSerializer_1_0());
        callback.accept(EventType.SETTINGS_EVALUATED_1_0, new SettingsEvaluatedSerializer_1_0());
        // First of the longest chain in the method: TASK_FINISHED runs from 1_0 through 1_8, nine
        // keys, each bound to TaskFinishedSerializer with the matching suffix; for example
        // TASK_FINISHED_1_8 maps to TaskFinishedSerializer_1_8.
        callback.accept(EventType.TASK_FINISHED_1_0, new TaskFinishedSerializer_1_0());
        // TASK_STARTED has seven keys, 1_0 through 1_6, and its 1_6 entry sits in the last block
        // of the method, so TASK_STARTED and TASK_FINISHED do not advance in step.
        callback.accept(EventType.TASK_STARTED_1_0, new TaskStartedSerializer_1_0());
        // TEST_FINISHED has two keys, 1_0 and 1_1, while TEST_STARTED has four, 1_0 through 1_3.
        callback.accept(EventType.TEST_FINISHED_1_0, new TestFinishedSerializer_1_0());
        callback.accept(EventType.TEST_OUTPUT_1_0, new TestOutputSerializer_1_0());
        callback.accept(EventType.TEST_STARTED_1_0, new TestStartedSerializer_1_0());
        // Sits between TEST_STARTED_1_0 and USER_LINK_1_0 instead of beside TASK_FINISHED_1_0.
        // Each call stands on its own, so where a key is placed changes only the order in which
        // the callback sees it.
        callback.accept(EventType.TASK_FINISHED_1_1, new TaskFinishedSerializer_1_1());
        // The USER_ keys return to the 1_0 suffix after a 1_1 entry, showing that call order here
        // follows neither version nor name.
        callback.accept(EventType.USER_LINK_1_0, new UserLinkSerializer_1_0());
        callback.accept(EventType.USER_NAMED_VALUE_1_0, new UserNamedValueSerializer_1_0());
        callback.accept(EventType.USER_TAG_1_0, new UserTagSerializer_1_0());
        // Second of the three BUILD_MODES entries; the third, BUILD_MODES_1_2, comes near the
        // configuration cache group.
        callback.accept(EventType.BUILD_MODES_1_1, new BuildModesSerializer_1_1());
        // CONFIGURATION_RESOLUTION_DATA has five keys: 1_0 here, then 1_1, 1_2, 1_3 and finally
        // 2_0, each with its own ConfigurationResolutionDataSerializer subclass of the same
        // suffix.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionDataSerializer_1_0());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinishedSerializer_2_0());
        callback.accept(EventType.TASK_FINISHED_1_2, new TaskFinishedSerializer_1_2());
        // Two consecutive TASK_STARTED versions, 1_1 and 1_2, each get their own serializer object
        // even though they are registered back to back.
        callback.accept(EventType.TASK_STARTED_1_1, new TaskStartedSerializer_1_1());
        callback.accept(EventType.TASK_STARTED_1_2, new TaskStartedSerializer_1_2());
        // NETWORK_DOWNLOAD_ACTIVITY_FINISHED has four keys, 1_0 to 1_3, and the STARTED partner on
        // the next line has three, 1_0 to 1_2.
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinishedSerializer_1_0());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStartedSerializer_1_0());
        callback.accept(EventType.TASK_FINISHED_1_3, new TaskFinishedSerializer_1_3());
        // BASIC_MEMORY_STATS_1_1 joins BASIC_MEMORY_STATS_1_0 rather than replacing it; both keys
        // stay registered.
        callback.accept(EventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStatsSerializer_1_1());
        // BUILD_CACHE_CONFIGURATION has 1_0 here and 1_1 later beside the Java toolchain entries.
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfigurationSerializer_1_0());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinishedSerializer_1_1());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStartedSerializer_1_1());
        callback.accept(EventType.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasksSerializer_1_0());
        callback.accept(EventType.SCOPE_IDS_1_0, new ScopeIdsSerializer_1_0());
        callback.accept(EventType.TASK_FINISHED_1_4, new TaskFinishedSerializer_1_4());
        callback.accept(EventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummarySerializer_1_0());
        callback.accept(EventType.TASK_STARTED_1_3, new TaskStartedSerializer_1_3());
        // Build cache pack, unpack and remote load and store each have started and finished keys.
        // The finished keys move to 1_1 further down, and the started keys jump to 2_0 in a later
        // block, with all the 1_0 entries still present.
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStartedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStartedSerializer_1_0());
        // BUILD_CACHE_REMOTE_STORE_FINISHED reaches 1_3 near the end: four keys, 1_0, 1_1, 1_2 and
        // 1_3, the most of any build cache key here.
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStartedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStartedSerializer_1_0());
        callback.accept(EventType.FILE_REF_ROOTS_1_0, new FileRefRootsSerializer_1_0());
        callback.accept(EventType.PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinishedSerializer_1_0());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStartedSerializer_1_0());
        // PROJECT_STRUCTURE has three keys, 1_0, this 1_1, and 1_2 a few lines below.
        callback.accept(EventType.PROJECT_STRUCTURE_1_1, new ProjectStructureSerializer_1_1());
        callback.accept(EventType.SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinishedSerializer_1_0());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStartedSerializer_1_0());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinishedSerializer_1_0());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStartedSerializer_1_0());
        callback.accept(EventType.DAEMON_STATE_1_1, new DaemonStateSerializer_1_1());
        callback.accept(EventType.ENCODING_1_0, new EncodingSerializer_1_0());
        callback.accept(EventType.PROJECT_STRUCTURE_1_2, new ProjectStructureSerializer_1_2());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStartedSerializer_1_1());
        // PROJECT_EVALUATION_FINISHED moves to 1_3 and PROJECT_EVALUATION_STARTED to 1_2 in the
        // last block, so the FINISHED side has four keys and the STARTED side three.
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinishedSerializer_1_1());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStartedSerializer_1_1());
        callback.accept(EventType.TASK_STARTED_1_4, new TaskStartedSerializer_1_4());
        callback.accept(EventType.TASK_FINISHED_1_5, new TaskFinishedSerializer_1_5());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinishedSerializer_1_1());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStartedSerializer_1_1());
        // EVALUATE_SETTINGS_STARTED later gains a 1_1 key, while EVALUATE_SETTINGS_FINISHED stays
        // at 1_0.
        callback.accept(EventType.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinishedSerializer_1_0());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStartedSerializer_1_0());
        callback.accept(EventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinishedSerializer_1_0());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_0, new LoadBuildStartedSerializer_1_0());
        callback.accept(EventType.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinishedSerializer_1_0());
        callback.accept(EventType.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStartedSerializer_1_0());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_1, new OutputLogEventSerializer_1_1());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEventSerializer_1_1());
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinishedSerializer_1_1());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinishedSerializer_1_1());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinishedSerializer_1_1());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinishedSerializer_1_1());
        // Second BUILD_FINISHED key, bound to BuildFinishedSerializer_1_1, registered next to its
        // 1_0 predecessor rather than in its place.
        callback.accept(EventType.BUILD_FINISHED_1_1, new BuildFinishedSerializer_1_1());
        callback.accept(EventType.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStartedSerializer_1_0());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionDataSerializer_1_1());
        // EXCEPTION_DATA has a 1_0 key here and a 1_1 key a little further down, each with its own
        // serializer class.
        callback.accept(EventType.EXCEPTION_DATA_1_0, new ExceptionDataSerializer_1_0());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinishedSerializer_1_2());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_2, new OutputLogEventSerializer_1_2());
        // Started and finished keys for the before-evaluate, after-evaluate, projects-evaluated,
        // projects-loaded and task-graph when-ready executions follow, one serializer class per
        // key.
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinishedSerializer_1_0());
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStartedSerializer_1_0());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinishedSerializer_1_0());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStartedSerializer_1_0());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinishedSerializer_1_2());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinishedSerializer_1_0());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStartedSerializer_1_0());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinishedSerializer_1_0());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStartedSerializer_1_0());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinishedSerializer_1_0());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStartedSerializer_1_0());
        callback.accept(EventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinishedSerializer_1_0());
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStartedSerializer_1_0());
        callback.accept(EventType.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinishedSerializer_1_0());
        callback.accept(EventType.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStartedSerializer_1_0());
        callback.accept(EventType.TEST_FINISHED_1_1, new TestFinishedSerializer_1_1());
        // CONFIGURATION_RESOLUTION_DATA_1_2 and CONFIGURATION_RESOLUTION_STARTED_1_2 are
        // registered together, yet their chains go on to different top versions, 2_0 and 1_4.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionDataSerializer_1_2());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStartedSerializer_1_2());
        // DEPRECATED_USAGE_TRACE_DATA and DEPRECATED_USAGE both get 1_1 keys later, and
        // DEPRECATION_NOTICE gets 1_1 as well, each in a separate spot in the list.
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceDataSerializer_1_0());
        callback.accept(EventType.DEPRECATED_USAGE_1_0, new DeprecatedUsageSerializer_1_0());
        callback.accept(EventType.DEPRECATION_NOTICE_1_0, new DeprecationNoticeSerializer_1_0());
        callback.accept(EventType.EXCEPTION_DATA_1_1, new ExceptionDataSerializer_1_1());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinishedSerializer_1_0());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStartedSerializer_1_0());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_1, new LoadBuildStartedSerializer_1_1());
        callback.accept(EventType.REPOSITORY_1_0, new RepositorySerializer_1_0());
        callback.accept(EventType.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinishedSerializer_1_0());
        callback.accept(EventType.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStartedSerializer_1_0());
        callback.accept(EventType.TASK_FINISHED_1_6, new TaskFinishedSerializer_1_6());
        // Task inputs keys follow. TASK_INPUTS_FILE_PROPERTY later gains 1_1, and
        // TASK_INPUTS_SNAPSHOTTING_FINISHED later jumps to 2_0 while its STARTED partner keeps
        // only 1_0.
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRootSerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFilePropertySerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSettingSerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementationSerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNamesSerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinishedSerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStartedSerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValuePropertiesSerializer_1_0());
        callback.accept(EventType.TASK_STARTED_1_5, new TaskStartedSerializer_1_5());
        callback.accept(EventType.COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackDataSerializer_1_0());
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceDataSerializer_1_1());
        callback.accept(EventType.DEPRECATED_USAGE_1_1, new DeprecatedUsageSerializer_1_1());
        callback.accept(EventType.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionDataSerializer_1_0());
        callback.accept(EventType.ANNOTATION_PROCESSOR_1_0, new AnnotationProcessorSerializer_1_0());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionDataSerializer_1_3());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStartedSerializer_1_3());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStartedSerializer_1_2());
        callback.accept(EventType.TASK_ACTION_FINISHED_1_0, new TaskActionFinishedSerializer_1_0());
        callback.accept(EventType.TASK_ACTION_STARTED_1_0, new TaskActionStartedSerializer_1_0());
        // Closing the CONFIGURATION_RESOLUTION_DATA chain with a major bump to 2_0, right before
        // CONFIGURATION_RESOLUTION_FINISHED_3_0.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionDataSerializer_2_0());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinishedSerializer_3_0());
        callback.accept(EventType.PLANNED_TASK_1_0, new PlannedTaskSerializer_1_0());
        callback.accept(EventType.DEPRECATION_NOTICE_1_1, new DeprecationNoticeSerializer_1_1());
        callback.accept(EventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettingsSerializer_1_0());
        callback.accept(EventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettingsSerializer_1_0());
        callback.accept(EventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettingsSerializer_1_0());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettingsSerializer_1_0());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFilePropertySerializer_1_1());
        // The PTS_TASK_SELECTION started key later gains 1_1 while its finished key keeps only
        // 1_0.
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStartedSerializer_1_0());
        callback.accept(EventType.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinishedSerializer_1_0());

        callback.accept(EventType.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTestSerializer_1_0());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimateSerializer_1_0());

        // Second of four TEST_STARTED keys; 1_2 and 1_3 are registered further down, each in its
        // own spot.
        callback.accept(EventType.TEST_STARTED_1_1, new TestStartedSerializer_1_1());

        // Configuration cache store and load keys start here at 1_0; the two finished keys get 1_1
        // entries later, and the started keys stay at 1_0.
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStartedSerializer_1_0());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinishedSerializer_1_0());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStartedSerializer_1_0());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_MODES_1_2, new BuildModesSerializer_1_2());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfigurationSerializer_1_1());
        callback.accept(EventType.JAVA_TOOLCHAIN_1_0, new JavaToolchainSerializer_1_0());
        callback.accept(EventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsageSerializer_1_0());

        // Eighth TASK_FINISHED key; the ninth and last, TASK_FINISHED_1_8, comes after the local
        // build cache group.
        callback.accept(EventType.TASK_FINISHED_1_7, new TaskFinishedSerializer_1_7());

        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinishedSerializer_1_2());
        callback.accept(EventType.BUILD_IDENTIFIED_1_0, new BuildIdentifiedSerializer_1_0());
        callback.accept(EventType.TEST_STARTED_1_2, new TestStartedSerializer_1_2());
        // Fourth and final CONFIGURATION_RESOLUTION_FINISHED key, bound to
        // ConfigurationResolutionFinishedSerializer_4_0.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_4_0, new ConfigurationResolutionFinishedSerializer_4_0());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0, new TaskInputsSnapshottingFinishedSerializer_2_0());

        // Task identity and planned node keys follow as their own group;
        // PLANNED_TRANSFORM_STEP_FINISHED later gets a 1_1 key.
        callback.accept(EventType.TASK_IDENTITY_1_0, new TaskIdentitySerializer_1_0());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_IDENTITY_1_0, new PlannedTransformStepIdentitySerializer_1_0());
        callback.accept(EventType.PLANNED_NODE_1_0, new PlannedNodeSerializer_1_0());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStartedSerializer_1_0());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_0, new PlannedTransformStepFinishedSerializer_1_0());

        callback.accept(EventType.TASK_REGISTRATION_SUMMARY_1_0, new TaskRegistrationSummarySerializer_1_0());

        // Test configuration, discovery, executor and file transfer batch keys follow, all at
        // version 1_0.
        callback.accept(EventType.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfigurationSerializer_1_0());
        callback.accept(EventType.TEST_DISCOVERY_STARTED_1_0, new TestDiscoveryStartedSerializer_1_0());
        callback.accept(EventType.TEST_DISCOVERY_FINISHED_1_0, new TestDiscoveryFinishedSerializer_1_0());
        callback.accept(EventType.TEST_DISTRIBUTION_CONFIGURATION_1_0, new TestDistributionConfigurationSerializer_1_0());
        callback.accept(EventType.TEST_EXECUTOR_ASSIGNED_1_0, new TestExecutorAssignedSerializer_1_0());
        callback.accept(EventType.TEST_EXECUTOR_RELEASED_1_0, new TestExecutorReleasedSerializer_1_0());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestInputFileTransferBatchFinishedSerializer_1_0());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestInputFileTransferBatchStartedSerializer_1_0());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestOutputFileTransferBatchFinishedSerializer_1_0());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestOutputFileTransferBatchStartedSerializer_1_0());
        callback.accept(EventType.REMOTE_TEST_EXECUTORS_REQUESTED_1_0, new RemoteTestExecutorsRequestedSerializer_1_0());

        callback.accept(EventType.TEST_STARTED_1_3, new TestStartedSerializer_1_3());
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_1, new PtsTaskSelectionStartedSerializer_1_1());
        callback.accept(EventType.END_OF_BUILD_STARTED_1_0, new EndOfBuildStartedSerializer_1_0());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_1, new PlannedTransformStepFinishedSerializer_1_1());

        // Third BUILD_CACHE_REMOTE_STORE_FINISHED key, bound to
        // BuildCacheRemoteStoreFinishedSerializer_1_2.
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_2, new BuildCacheRemoteStoreFinishedSerializer_1_2());

        callback.accept(EventType.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinishedSerializer_1_1());

        callback.accept(EventType.ISOLATED_PROJECTS_SETTINGS_1_0, new IsolatedProjectsSettingsSerializer_1_0());

        // Transform identification, request, execution, snapshotting and action keys, all at 1_0;
        // TRANSFORM_EXECUTION_FINISHED gets a 1_1 key a few lines later.
        callback.accept(EventType.TRANSFORM_IDENTIFICATION_1_0, new TransformIdentificationSerializer_1_0());
        callback.accept(EventType.TRANSFORM_EXECUTION_REQUEST_1_0, new TransformExecutionRequestSerializer_1_0());
        callback.accept(EventType.TRANSFORM_EXECUTION_STARTED_1_0, new TransformExecutionStartedSerializer_1_0());
        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_0, new TransformExecutionFinishedSerializer_1_0());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0, new TransformExecutionInputsSnapshottingStartedSerializer_1_0());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TransformExecutionInputsSnapshottingFinishedSerializer_1_0());
        callback.accept(EventType.TRANSFORM_ACTION_STARTED_1_0, new TransformActionStartedSerializer_1_0());
        callback.accept(EventType.TRANSFORM_ACTION_FINISHED_1_0, new TransformActionFinishedSerializer_1_0());

        // Major bumps for four build cache started keys; their 1_0 keys near the top stay
        // registered, so both versions can be looked up.
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_2_0, new BuildCachePackStartedSerializer_2_0());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_2_0, new BuildCacheUnpackStartedSerializer_2_0());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_2_0, new BuildCacheRemoteLoadStartedSerializer_2_0());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_2_0, new BuildCacheRemoteStoreStartedSerializer_2_0());

        // Local build cache load and store keys, plus the remote-disabled key, each with a single
        // 1_0 entry.
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_STARTED_1_0, new BuildCacheLocalLoadStartedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0, new BuildCacheLocalLoadFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_STARTED_1_0, new BuildCacheLocalStoreStartedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_FINISHED_1_0, new BuildCacheLocalStoreFinishedSerializer_1_0());
        callback.accept(EventType.BUILD_CACHE_REMOTE_DISABLED_1_0, new BuildCacheRemoteDisabledSerializer_1_0());

        // Last of the nine TASK_FINISHED keys; any newer version would be one more call with a new
        // key, leaving this one in place.
        callback.accept(EventType.TASK_FINISHED_1_8, new TaskFinishedSerializer_1_8());

        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_1, new TransformExecutionFinishedSerializer_1_1());

        callback.accept(EventType.TRANSFORM_EXECUTION_SKIPPED_1_0, new TransformExecutionSkippedSerializer_1_0());

        callback.accept(EventType.EXECUTION_PHASE_STARTED_1_0, new ExecutionPhaseStartedSerializer_1_0());

        // Second versions of the two configuration cache finished keys, each with its own _1_1
        // serializer class.
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_1, new ConfigurationCacheStoreFinishedSerializer_1_1());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_1, new ConfigurationCacheLoadFinishedSerializer_1_1());

        // RESOURCE_USAGE has two keys, 1_0 here and 2_0 a few lines below, each with its own
        // serializer class.
        callback.accept(EventType.RESOURCE_USAGE_1_0, new ResourceUsageSerializer_1_0());

        // Second USER_CAPTURE_SETTINGS key; the 1_0 entry sits with the other settings keys higher
        // up.
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_1, new UserCaptureSettingsSerializer_1_1());

        // From here to the end, mostly STARTED keys move up a minor version at once, such as
        // SCRIPT_APPLICATION_STARTED_1_1 and TASK_STARTED_1_6, while most of their FINISHED
        // partners keep their earlier versions.
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0, new ConfigurationCacheCheckFingerprintFinishedSerializer_1_0());
        callback.accept(EventType.RESOURCE_USAGE_2_0, new ResourceUsageSerializer_2_0());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_3, new BuildCacheRemoteStoreFinishedSerializer_1_3());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_3, new NetworkDownloadActivityFinishedSerializer_1_3());
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_STARTED_1_0, new ConfigurationCacheCheckFingerprintStartedSerializer_1_0());
        // PROJECT_EVALUATION_STARTED_1_2 and PROJECT_EVALUATION_FINISHED_1_3 are the two newest
        // keys of that pair; their earlier versions remain registered above.
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_2, new ProjectEvaluationStartedSerializer_1_2());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_3, new ProjectEvaluationFinishedSerializer_1_3());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_1, new ScriptApplicationStartedSerializer_1_1());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_4, new ConfigurationResolutionStartedSerializer_1_4());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_2, new TaskGraphCalculationStartedSerializer_1_2());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_1, new BuildSrcBuildStartedSerializer_1_1());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_1, new EvaluateSettingsStartedSerializer_1_1());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_1, new PluginApplicationStartedSerializer_1_1());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_1, new LifecycleListenerExecutionStartedSerializer_1_1());
        callback.accept(EventType.TASK_STARTED_1_6, new TaskStartedSerializer_1_6());
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_1, new TaskRealizationStartedSerializer_1_1());
        // Last call in the method, so this pair reaches the callback after every other pair; that
        // matters only if the callback depends on order.
        callback.accept(EventType.BUILD_AGENT_CHECK_IN_FINISHED_1_0, new BuildAgentCheckInFinishedSerializer_1_0());

    }

}
