/*
 * Registers one serializer object for each scan event type it lists, pairing an EventType constant
 * with a newly built EventDataSerializer and handing each pair to a callback supplied by the
 * KryoSerializerRegistry base class. The constructor only gives the base class the EventType class
 * token. The base class decides when registerSerializers runs and what it does with each pair,
 * because the method only feeds the callback and keeps no state of its own. One event can have
 * several versions, such as TASK_FINISHED_1_0 through TASK_FINISHED_1_8, and each listed version
 * gets its own serializer, so they are all registered side by side.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.event.EventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.function.BiConsumer;

/**
 * The class is final, so pairs cannot be added by subclassing; a new event type or version is
 * supported only by adding a call to registerSerializers below. The type argument EventType is the
 * key type the base class is parameterised with, and it matches the class token passed in the
 * constructor.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoSerializerRegistry<EventType> {

    /**
     * Takes no arguments, so the whole mapping comes from code in registerSerializers rather than
     * from outside input. This constructor itself makes no callback calls; it only delegates to
     * the base class.
     */
    public KryoEventDataSerializerRegistryGradle() {
        // The generic argument is erased at runtime, so the class literal is what carries the
        // EventType type to the base class explicitly.
        super(EventType.class);
    }

    /**
     * The base class calls this with a BiConsumer. The method has no branches and returns nothing,
     * so its whole effect is the 239 accept calls, made in the order written. The wildcard in
     * EventDataSerializer<?> lets one callback take serializers for different data types. It also
     * means the compiler does not check that a serializer's data type fits the event type it is
     * paired with, so each new pair has to be matched by hand.
     */
    @Override
    protected void registerSerializers(BiConsumer<EventType, EventDataSerializer<?>> callback) {
        // Every call builds a new serializer with a no-argument constructor, so each run of this
        // method creates a fresh set of 239 instances; nothing here caches or shares them between
        // runs. The serializer classes are named without imports, so they resolve from this
        // package or through the superclass. The version suffix of the constant shows up in the
        // class name, as with ANDROID_PLUGIN_APPLIED_1_0 and AndroidPluginApplied10Serializer.
        callback.accept(EventType.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginApplied10Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStats10Serializer());
        callback.accept(EventType.BUILD_AGENT_1_0, new BuildAgent10Serializer());
        // BUILD_FINISHED_1_0 is registered here and BUILD_FINISHED_1_1 much further down. Both
        // pairs reach the callback as separate keys, so adding a version does not replace the
        // older entry.
        callback.accept(EventType.BUILD_FINISHED_1_0, new BuildFinished10Serializer());
        callback.accept(EventType.BUILD_MODES_1_0, new BuildModes10Serializer());
        callback.accept(EventType.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasks10Serializer());
        callback.accept(EventType.BUILD_STARTED_1_0, new BuildStarted10Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinished10Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStarted10Serializer());
        callback.accept(EventType.DAEMON_STATE_1_0, new DaemonState10Serializer());
        callback.accept(EventType.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthy10Serializer());
        callback.accept(EventType.GRADLE_LOADED_1_0, new GradleLoaded10Serializer());
        callback.accept(EventType.HARDWARE_1_0, new Hardware10Serializer());
        callback.accept(EventType.JVM_ARGS_1_0, new JvmArgs10Serializer());
        callback.accept(EventType.JVM_1_0, new Jvm10Serializer());
        callback.accept(EventType.LOCALITY_1_0, new Locality10Serializer());
        callback.accept(EventType.OS_1_0, new Os10Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_0, new OutputLogEvent10Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEvent10Serializer());
        callback.accept(EventType.PLUGIN_APPLIED_1_0, new PluginApplied10Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinished10Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStarted10Serializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_0, new ProjectStructure10Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_1_0, new ProjectsEvaluated10Serializer());
        callback.accept(EventType.PROJECTS_LOADED_1_0, new ProjectsLoaded10Serializer());
        callback.accept(EventType.SETTINGS_EVALUATED_1_0, new SettingsEvaluated10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_0, new TaskFinished10Serializer());
        callback.accept(EventType.TASK_STARTED_1_0, new TaskStarted10Serializer());
        callback.accept(EventType.TEST_FINISHED_1_0, new TestFinished10Serializer());
        callback.accept(EventType.TEST_OUTPUT_1_0, new TestOutput10Serializer());
        callback.accept(EventType.TEST_STARTED_1_0, new TestStarted10Serializer());
        // Entries are not sorted by name or by version: TASK_FINISHED_1_1 follows TEST_STARTED_1_0
        // rather than TASK_FINISHED_1_0, and later task versions are scattered through the rest of
        // the method. A callback that stores pairs by key is unaffected by this order; one that
        // depended on order would see exactly this sequence.
        callback.accept(EventType.TASK_FINISHED_1_1, new TaskFinished11Serializer());
        callback.accept(EventType.USER_LINK_1_0, new UserLink10Serializer());
        callback.accept(EventType.USER_NAMED_VALUE_1_0, new UserNamedValue10Serializer());
        callback.accept(EventType.USER_TAG_1_0, new UserTag10Serializer());
        // BUILD_MODES_1_1 gets its own class instead of reusing BuildModes10Serializer. Each
        // version is paired with a class named after that version, so 1_1 goes to
        // BuildModes11Serializer and the later 1_2 entry goes to BuildModes12Serializer.
        callback.accept(EventType.BUILD_MODES_1_1, new BuildModes11Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionData10Serializer());
        // Major versions are paired the same way. CONFIGURATION_RESOLUTION_FINISHED_2_0 uses the
        // class with 20 in its name, the later 3_0 and 4_0 entries use the 30 and 40 classes, and
        // 1_0 stays registered near the top.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished20Serializer());
        callback.accept(EventType.TASK_FINISHED_1_2, new TaskFinished12Serializer());
        callback.accept(EventType.TASK_STARTED_1_1, new TaskStarted11Serializer());
        callback.accept(EventType.TASK_STARTED_1_2, new TaskStarted12Serializer());
        // Started and finished events are separate keys with separate serializers, and their
        // versions move independently. NETWORK_DOWNLOAD_ACTIVITY_FINISHED goes on through 1_1, 1_2
        // and 1_3 further down, while the started event stops at 1_2.
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinished10Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStarted10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_3, new TaskFinished13Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStats11Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfiguration10Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished11Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted11Serializer());
        callback.accept(EventType.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasks10Serializer());
        callback.accept(EventType.SCOPE_IDS_1_0, new ScopeIds10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_4, new TaskFinished14Serializer());
        callback.accept(EventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummary10Serializer());
        callback.accept(EventType.TASK_STARTED_1_3, new TaskStarted13Serializer());
        // The pack, unpack, remote load and remote store events each come as a started and
        // finished pair. The finished halves move on to 1_1, and remote store finished goes up to
        // 1_3. The started halves jump straight to 2_0 further down, so the version of one half
        // says nothing about the other.
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStarted10Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStarted10Serializer());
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
        // Settings evaluation appears under two different keys: SETTINGS_EVALUATED_1_0 higher up,
        // and the EVALUATE_SETTINGS started and finished pair here. They are distinct constants
        // with distinct serializers, so adding a version to one leaves the other untouched, as
        // EVALUATE_SETTINGS_STARTED_1_1 near the end shows.
        callback.accept(EventType.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinished10Serializer());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStarted10Serializer());
        callback.accept(EventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinished10Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_0, new LoadBuildStarted10Serializer());
        callback.accept(EventType.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinished10Serializer());
        callback.accept(EventType.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStarted10Serializer());
        // OUTPUT_LOG_EVENT is listed in three versions: 1_0, this 1_1, and 1_2 a few calls below.
        // OUTPUT_STYLED_TEXT_EVENT stops at 1_1.
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_1, new OutputLogEvent11Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent11Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished11Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished11Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished11Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished11Serializer());
        callback.accept(EventType.BUILD_FINISHED_1_1, new BuildFinished11Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinished10Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStarted10Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData11Serializer());
        // EXCEPTION_DATA_1_1 is added further down, so both exception data versions remain
        // registered together.
        callback.accept(EventType.EXCEPTION_DATA_1_0, new ExceptionData10Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished12Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_2, new OutputLogEvent12Serializer());
        // These execution pairs list finished before started. Order within a pair makes no
        // difference to which keys the callback receives.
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
        // CONFIGURATION_RESOLUTION_DATA is registered as 1_0, 1_1, this 1_2, 1_3 and 2_0.
        // CONFIGURATION_RESOLUTION_STARTED runs from 1_0 to 1_4. Five serializers exist for each
        // of these events.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData12Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted12Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceData10Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_0, new DeprecatedUsage10Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_0, new DeprecationNotice10Serializer());
        callback.accept(EventType.EXCEPTION_DATA_1_1, new ExceptionData11Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinished10Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStarted10Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_1, new LoadBuildStarted11Serializer());
        callback.accept(EventType.REPOSITORY_1_0, new Repository10Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinished10Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStarted10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_6, new TaskFinished16Serializer());
        // The task inputs entries each start at 1_0. Only TASK_INPUTS_FILE_PROPERTY later gains a
        // 1_1 entry, and only TASK_INPUTS_SNAPSHOTTING_FINISHED later gains a 2_0 entry.
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRoot10Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFileProperty10Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSetting10Serializer());
        callback.accept(EventType.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementation10Serializer());
        callback.accept(EventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNames10Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinished10Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStarted10Serializer());
        callback.accept(EventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValueProperties10Serializer());
        callback.accept(EventType.TASK_STARTED_1_5, new TaskStarted15Serializer());
        // DEPRECATED_USAGE and DEPRECATED_USAGE_TRACE_DATA both move to 1_1 right after this call,
        // and each still keeps its 1_0 pair from above.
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
        // Configuration resolution data and finished reach new major versions in consecutive
        // calls, yet their older entries remain above. Removing an older pair would drop that key
        // from what the callback receives.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData20Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished30Serializer());
        callback.accept(EventType.PLANNED_TASK_1_0, new PlannedTask10Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_1, new DeprecationNotice11Serializer());
        // Four settings events start at 1_0: upload, configuration cache, file system watching and
        // user capture. Of these, only USER_CAPTURE_SETTINGS gains a 1_1 entry further down.
        callback.accept(EventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettings10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettings10Serializer());
        callback.accept(EventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettings10Serializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettings10Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFileProperty11Serializer());
        // PTS_TASK_SELECTION_STARTED later gets a 1_1 entry, while its finished counterpart stays
        // at 1_0.
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStarted10Serializer());
        callback.accept(EventType.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinished10Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTest10Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimate10Serializer());
        callback.accept(EventType.TEST_STARTED_1_1, new TestStarted11Serializer());
        // Configuration cache store and load are registered as started and finished pairs at 1_0.
        // Only the finished halves later move to 1_1.
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStarted10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinished10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStarted10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinished10Serializer());
        callback.accept(EventType.BUILD_MODES_1_2, new BuildModes12Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfiguration11Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_1_0, new JavaToolchain10Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsage10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_7, new TaskFinished17Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinished12Serializer());
        callback.accept(EventType.BUILD_IDENTIFIED_1_0, new BuildIdentified10Serializer());
        callback.accept(EventType.TEST_STARTED_1_2, new TestStarted12Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_4_0, new ConfigurationResolutionFinished40Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0, new TaskInputsSnapshottingFinished20Serializer());
        callback.accept(EventType.TASK_IDENTITY_1_0, new TaskIdentity10Serializer());
        // Planned task, node and transform step entries sit in different parts of the method,
        // starting with PLANNED_TASK_1_0 above. PLANNED_TRANSFORM_STEP_FINISHED is the only one of
        // them with a later 1_1 entry.
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_IDENTITY_1_0, new PlannedTransformStepIdentity10Serializer());
        callback.accept(EventType.PLANNED_NODE_1_0, new PlannedNode10Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStarted10Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_0, new PlannedTransformStepFinished10Serializer());
        callback.accept(EventType.TASK_REGISTRATION_SUMMARY_1_0, new TaskRegistrationSummary10Serializer());
        callback.accept(EventType.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfiguration10Serializer());
        // From here the test discovery, distribution, executor and file transfer events are each
        // registered once, at 1_0.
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
        // Only the 1_1 version of TEST_SELECTION_FINISHED is listed in this method, so 1_1 is the
        // single key the callback receives for that event.
        callback.accept(EventType.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinished11Serializer());
        callback.accept(EventType.ISOLATED_PROJECTS_SETTINGS_1_0, new IsolatedProjectsSettings10Serializer());
        // Transform identification, request and execution events start at 1_0.
        // TRANSFORM_EXECUTION_FINISHED gains a 1_1 entry a little further down, next to
        // TRANSFORM_EXECUTION_SKIPPED_1_0.
        callback.accept(EventType.TRANSFORM_IDENTIFICATION_1_0, new TransformIdentification10Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_REQUEST_1_0, new TransformExecutionRequest10Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_STARTED_1_0, new TransformExecutionStarted10Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_0, new TransformExecutionFinished10Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0, new TransformExecutionInputsSnapshottingStarted10Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TransformExecutionInputsSnapshottingFinished10Serializer());
        callback.accept(EventType.TRANSFORM_ACTION_STARTED_1_0, new TransformActionStarted10Serializer());
        callback.accept(EventType.TRANSFORM_ACTION_FINISHED_1_0, new TransformActionFinished10Serializer());
        // These four started events go straight from 1_0 to 2_0, with no 1_x step in this method,
        // and both majors stay registered.
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_2_0, new BuildCachePackStarted20Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_2_0, new BuildCacheUnpackStarted20Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_2_0, new BuildCacheRemoteLoadStarted20Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_2_0, new BuildCacheRemoteStoreStarted20Serializer());
        // Local cache load and store are registered here only at 1_0, unlike their remote
        // counterparts, which carry several versions.
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_STARTED_1_0, new BuildCacheLocalLoadStarted10Serializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0, new BuildCacheLocalLoadFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_STARTED_1_0, new BuildCacheLocalStoreStarted10Serializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_FINISHED_1_0, new BuildCacheLocalStoreFinished10Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_DISABLED_1_0, new BuildCacheRemoteDisabled10Serializer());
        callback.accept(EventType.TASK_FINISHED_1_8, new TaskFinished18Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_1, new TransformExecutionFinished11Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_SKIPPED_1_0, new TransformExecutionSkipped10Serializer());
        callback.accept(EventType.EXECUTION_PHASE_STARTED_1_0, new ExecutionPhaseStarted10Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_1, new ConfigurationCacheStoreFinished11Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_1, new ConfigurationCacheLoadFinished11Serializer());
        // RESOURCE_USAGE has 1_0 here and 2_0 three calls below, each with its own serializer
        // class.
        callback.accept(EventType.RESOURCE_USAGE_1_0, new ResourceUsage10Serializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_1, new UserCaptureSettings11Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0, new ConfigurationCacheCheckFingerprintFinished10Serializer());
        callback.accept(EventType.RESOURCE_USAGE_2_0, new ResourceUsage20Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_3, new BuildCacheRemoteStoreFinished13Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_3, new NetworkDownloadActivityFinished13Serializer());
        // The fingerprint check is registered finished first and started afterwards, which again
        // does not change the keys the callback receives.
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_STARTED_1_0, new ConfigurationCacheCheckFingerprintStarted10Serializer());
        // From here to the end, the started halves of many operations move up one minor version.
        // Their finished halves keep the versions registered earlier, except
        // PROJECT_EVALUATION_FINISHED, whose 1_3 entry comes right after.
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_2, new ProjectEvaluationStarted12Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_3, new ProjectEvaluationFinished13Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_1, new ScriptApplicationStarted11Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_4, new ConfigurationResolutionStarted14Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_2, new TaskGraphCalculationStarted12Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_1, new BuildSrcBuildStarted11Serializer());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_1, new EvaluateSettingsStarted11Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_1, new PluginApplicationStarted11Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_1, new LifecycleListenerExecutionStarted11Serializer());
        // TASK_STARTED now spans 1_0 through 1_6, with seven serializers registered for that one
        // event.
        callback.accept(EventType.TASK_STARTED_1_6, new TaskStarted16Serializer());
        // This is the last of the 239 calls. Nothing in this method depends on position, so a new
        // pair can be added anywhere, as long as it pairs a constant with the serializer for that
        // same version.
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_1, new TaskRealizationStarted11Serializer());
    }

}
