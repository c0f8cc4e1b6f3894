/*
 * Supplies the Kryo event-data registry with its full table of Gradle event serializers. Each
 * entry pairs a versioned event type constant with a newly built serializer object. The
 * constructor ties the base KryoSerializerRegistry to the VersionedEventType enum. The overridden
 * registerSerializers hook then passes every pair, one at a time and in listing order, to a
 * callback supplied by its caller. The class keeps no fields and no state of its own. Each version
 * of an event, such as task-finished 1_0 through 1_6, is a separate key with its own serializer,
 * not one serializer shared across versions.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.events.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;

import java.util.function.BiConsumer;

import static com.torronix.scan.agent.serialization.scan.events.VersionedEventType.*;

/**
 * Declared final, so no subclass can extend or override this table; a new event version is added
 * by editing registerSerializers here. The enum type argument is the same type the callback below
 * takes as its key.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoSerializerRegistry<VersionedEventType> {

  /**
   * Takes no arguments and passes the VersionedEventType class object up to the base registry.
   * This is the same enum whose constants are the keys in registerSerializers.
   */
  public KryoEventDataSerializerRegistryGradle() {
    super(VersionedEventType.class);
  }

  /**
   * Reports each pair by calling accept on the given callback once per line, in the order written,
   * and returns nothing; what happens to a pair is decided by the callback. Every call of this
   * method builds a fresh set of serializer objects, so calling it twice gives distinct instances.
   * A null callback makes the first accept throw NullPointerException. An exception from any
   * serializer constructor ends the method partway, so pairs on later lines are never reported.
   */
  @Override
  protected void registerSerializers(BiConsumer<VersionedEventType, EventSerializer<?>> callback) {
    // The serializer classes are named without imports, so by Java's name resolution they live in
    // this same package. The event constants come from the static wildcard import of
    // VersionedEventType. The value is typed EventSerializer<?>, so the compiler does not check
    // that a serializer fits the event it is paired with; when a line is edited, that pairing must
    // be checked by hand.
    callback.accept(ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginAppliedSerializer());
    callback.accept(BASIC_MEMORY_STATS_1_0, new BasicMemoryStatsSerializer());
    callback.accept(BUILD_AGENT_1_0, new BuildAgentSerializer());
    // Version 1_0 of an event pairs with a serializer whose name has no version digits; later
    // versions add them. For example, BUILD_FINISHED_1_1 further down goes with
    // BuildFinished11Serializer.
    callback.accept(BUILD_FINISHED_1_0, new BuildFinishedSerializer());
    callback.accept(BUILD_MODES_1_0, new BuildModesSerializer());
    callback.accept(BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasksSerializer());
    callback.accept(BUILD_STARTED_1_0, new BuildStartedSerializer());
    callback.accept(CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinishedSerializer());
    callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStartedSerializer());
    callback.accept(DAEMON_STATE_1_0, new DaemonStateSerializer());
    callback.accept(DAEMON_UNHEALTHY_1_0, new DaemonUnhealthySerializer());
    callback.accept(GRADLE_LOADED_1_0, new GradleLoadedSerializer());
    callback.accept(HARDWARE_1_0, new HardwareSerializer());
    callback.accept(JVM_ARGS_1_0, new JvmArgsSerializer());
    callback.accept(JVM_1_0, new JvmSerializer());
    callback.accept(LOCALITY_1_0, new LocalitySerializer());
    callback.accept(OS_1_0, new OsSerializer());
    callback.accept(OUTPUT_LOG_EVENT_1_0, new OutputLogEventSerializer());
    callback.accept(OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEventSerializer());
    callback.accept(PLUGIN_APPLIED_1_0, new PluginAppliedSerializer());
    callback.accept(PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinishedSerializer());
    callback.accept(PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStartedSerializer());
    callback.accept(PROJECT_STRUCTURE_1_0, new ProjectStructureSerializer());
    callback.accept(PROJECTS_EVALUATED_1_0, new ProjectsEvaluatedSerializer());
    callback.accept(PROJECTS_LOADED_1_0, new ProjectsLoadedSerializer());
    callback.accept(SETTINGS_EVALUATED_1_0, new SettingsEvaluatedSerializer());
    // TASK_FINISHED has seven keys: 1_0 here, and 1_1 through 1_6 further down. Each maps to its
    // own class, TaskFinishedSerializer and then TaskFinished11Serializer through
    // TaskFinished16Serializer. The older lines stay in place when a newer version is added.
    callback.accept(TASK_FINISHED_1_0, new TaskFinishedSerializer());
    callback.accept(TASK_STARTED_1_0, new TaskStartedSerializer());
    callback.accept(TEST_FINISHED_1_0, new TestFinishedSerializer());
    callback.accept(TEST_OUTPUT_1_0, new TestOutputSerializer());
    callback.accept(TEST_STARTED_1_0, new TestStartedSerializer());
    // Entries are not grouped by event. This later task-finished version sits between the test and
    // user entries, and from here on new versions are mixed in among new events. Search by
    // constant name, not by position, to find an entry.
    callback.accept(TASK_FINISHED_1_1, new TaskFinished11Serializer());
    callback.accept(USER_LINK_1_0, new UserLinkSerializer());
    callback.accept(USER_NAMED_VALUE_1_0, new UserNamedValueSerializer());
    callback.accept(USER_TAG_1_0, new UserTagSerializer());
    // BUILD_MODES_1_1 gets BuildModes11Serializer, separate from BuildModesSerializer registered
    // for 1_0 above. Each line builds its own object, so no instance is shared between the two
    // versions.
    callback.accept(BUILD_MODES_1_1, new BuildModes11Serializer());
    callback.accept(CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionDataSerializer());
    // Major version bumps follow the same naming pattern. CONFIGURATION_RESOLUTION_FINISHED_2_0
    // pairs with ConfigurationResolutionFinished20Serializer, and 3_0 further down pairs with
    // ConfigurationResolutionFinished30Serializer. The 1_0 key above keeps its own serializer.
    callback.accept(CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished20Serializer());
    callback.accept(TASK_FINISHED_1_2, new TaskFinished12Serializer());
    callback.accept(TASK_STARTED_1_1, new TaskStarted11Serializer());
    callback.accept(TASK_STARTED_1_2, new TaskStarted12Serializer());
    callback.accept(NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinishedSerializer());
    callback.accept(NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStartedSerializer());
    callback.accept(TASK_FINISHED_1_3, new TaskFinished13Serializer());
    callback.accept(BASIC_MEMORY_STATS_1_1, new BasicMemoryStats11Serializer());
    callback.accept(BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfigurationSerializer());
    callback.accept(NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished11Serializer());
    callback.accept(NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted11Serializer());
    callback.accept(RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasksSerializer());
    callback.accept(SCOPE_IDS_1_0, new ScopeIdsSerializer());
    callback.accept(TASK_FINISHED_1_4, new TaskFinished14Serializer());
    callback.accept(TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummarySerializer());
    callback.accept(TASK_STARTED_1_3, new TaskStarted13Serializer());
    // Started and finished events are separate keys with separate serializers, as are the plugin,
    // script and task-graph pairs that follow. A version bump may touch only one side. For
    // example, BUILD_CACHE_PACK_FINISHED_1_1 below has no matching BUILD_CACHE_PACK_STARTED_1_1
    // entry, so the started side stays at 1_0.
    callback.accept(BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinishedSerializer());
    callback.accept(BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStartedSerializer());
    callback.accept(BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinishedSerializer());
    callback.accept(BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStartedSerializer());
    callback.accept(BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinishedSerializer());
    callback.accept(BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStartedSerializer());
    callback.accept(BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinishedSerializer());
    callback.accept(BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStartedSerializer());
    callback.accept(FILE_REF_ROOTS_1_0, new FileRefRootsSerializer());
    callback.accept(PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinishedSerializer());
    callback.accept(PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStartedSerializer());
    callback.accept(PROJECT_STRUCTURE_1_1, new ProjectStructure11Serializer());
    callback.accept(SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinishedSerializer());
    callback.accept(SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStartedSerializer());
    callback.accept(TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinishedSerializer());
    callback.accept(TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStartedSerializer());
    callback.accept(DAEMON_STATE_1_1, new DaemonState11Serializer());
    callback.accept(ENCODING_1_0, new EncodingSerializer());
    callback.accept(PROJECT_STRUCTURE_1_2, new ProjectStructure12Serializer());
    callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStarted11Serializer());
    callback.accept(PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinished11Serializer());
    callback.accept(PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStarted11Serializer());
    // TASK_STARTED runs from 1_0 to 1_5 across this method, one version behind TASK_FINISHED,
    // which reaches 1_6. The two families are versioned independently, so a change to one does not
    // imply a matching line for the other.
    callback.accept(TASK_STARTED_1_4, new TaskStarted14Serializer());
    callback.accept(TASK_FINISHED_1_5, new TaskFinished15Serializer());
    callback.accept(TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinished11Serializer());
    callback.accept(TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStarted11Serializer());
    callback.accept(EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinishedSerializer());
    callback.accept(EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStartedSerializer());
    callback.accept(LOAD_BUILD_FINISHED_1_0, new LoadBuildFinishedSerializer());
    callback.accept(LOAD_BUILD_STARTED_1_0, new LoadBuildStartedSerializer());
    callback.accept(LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinishedSerializer());
    callback.accept(LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStartedSerializer());
    callback.accept(OUTPUT_LOG_EVENT_1_1, new OutputLogEvent11Serializer());
    callback.accept(OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent11Serializer());
    callback.accept(BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished11Serializer());
    callback.accept(BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished11Serializer());
    callback.accept(BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished11Serializer());
    callback.accept(BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished11Serializer());
    callback.accept(BUILD_FINISHED_1_1, new BuildFinished11Serializer());
    callback.accept(BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinishedSerializer());
    callback.accept(BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStartedSerializer());
    callback.accept(CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData11Serializer());
    // EXCEPTION_DATA_1_0 here and EXCEPTION_DATA_1_1 further down are registered with separate
    // serializer classes. Both versions are kept, so the callback receives both keys.
    callback.accept(EXCEPTION_DATA_1_0, new ExceptionDataSerializer());
    callback.accept(NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished12Serializer());
    callback.accept(OUTPUT_LOG_EVENT_1_2, new OutputLogEvent12Serializer());
    callback.accept(PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinishedSerializer());
    callback.accept(PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStartedSerializer());
    callback.accept(PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinishedSerializer());
    callback.accept(PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStartedSerializer());
    callback.accept(PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinished12Serializer());
    callback.accept(PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinishedSerializer());
    callback.accept(PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStartedSerializer());
    callback.accept(PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinishedSerializer());
    callback.accept(PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStartedSerializer());
    callback.accept(TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinishedSerializer());
    callback.accept(TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStartedSerializer());
    callback.accept(TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinishedSerializer());
    callback.accept(TASK_REALIZATION_STARTED_1_0, new TaskRealizationStartedSerializer());
    callback.accept(TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinishedSerializer());
    callback.accept(TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStartedSerializer());
    callback.accept(TEST_FINISHED_1_1, new TestFinished11Serializer());
    callback.accept(CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData12Serializer());
    callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted12Serializer());
    callback.accept(DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceDataSerializer());
    callback.accept(DEPRECATED_USAGE_1_0, new DeprecatedUsageSerializer());
    callback.accept(DEPRECATION_NOTICE_1_0, new DeprecationNoticeSerializer());
    callback.accept(EXCEPTION_DATA_1_1, new ExceptionData11Serializer());
    callback.accept(LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinishedSerializer());
    callback.accept(LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStartedSerializer());
    callback.accept(LOAD_BUILD_STARTED_1_1, new LoadBuildStarted11Serializer());
    callback.accept(REPOSITORY_1_0, new RepositorySerializer());
    callback.accept(SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinishedSerializer());
    callback.accept(SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStartedSerializer());
    callback.accept(TASK_FINISHED_1_6, new TaskFinished16Serializer());
    callback.accept(TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRootSerializer());
    callback.accept(TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFilePropertySerializer());
    callback.accept(TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSettingSerializer());
    callback.accept(TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementationSerializer());
    callback.accept(TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNamesSerializer());
    callback.accept(TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinishedSerializer());
    callback.accept(TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStartedSerializer());
    callback.accept(TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValuePropertiesSerializer());
    callback.accept(TASK_STARTED_1_5, new TaskStarted15Serializer());
    // All serializers in this method are built with no-argument constructors. None receives state
    // from this registry or from another serializer.
    callback.accept(COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackDataSerializer());
    callback.accept(DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceData11Serializer());
    callback.accept(DEPRECATED_USAGE_1_1, new DeprecatedUsage11Serializer());
    callback.accept(ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionDataSerializer());
    callback.accept(ANNOTATION_PROCESSOR_1_0, new AnnotationProcessorSerializer());
    callback.accept(CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionData13Serializer());
    callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStarted13Serializer());
    callback.accept(NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStarted12Serializer());
    callback.accept(TASK_ACTION_FINISHED_1_0, new TaskActionFinishedSerializer());
    callback.accept(TASK_ACTION_STARTED_1_0, new TaskActionStartedSerializer());
    // CONFIGURATION_RESOLUTION_DATA runs 1_0, 1_1, 1_2 and 1_3, and then 2_0 here, each with its
    // own serializer class. This family has the most data versions of any configuration-resolution
    // event in this table.
    callback.accept(CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData20Serializer());
    callback.accept(CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished30Serializer());
    callback.accept(PLANNED_TASK_1_0, new PlannedTaskSerializer());
    callback.accept(DEPRECATION_NOTICE_1_1, new DeprecationNotice11Serializer());
    // The settings entries that follow cover upload, configuration cache, file system watching and
    // user capture. Each is at version 1_0 with a single serializer.
    callback.accept(BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettingsSerializer());
    callback.accept(CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettingsSerializer());
    callback.accept(FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettingsSerializer());
    callback.accept(USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettingsSerializer());
    // This last line registers the 1_1 version of the task-inputs file property, with the 1_0
    // version earlier on. No constant is passed twice anywhere in this method, so the callback
    // never receives a repeated key from it.
    callback.accept(TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFileProperty11Serializer());
  }
}
