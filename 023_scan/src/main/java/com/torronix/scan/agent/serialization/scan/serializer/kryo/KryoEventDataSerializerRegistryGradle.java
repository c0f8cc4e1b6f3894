/*
 * Builds the fixed table that pairs each EventType constant with a newly constructed serializer
 * object, for a generic registry base class keyed by an enum. The constructor gives the base class
 * EventType.class as its key type. registerSerializers hands every pair to whatever BiConsumer its
 * caller passes in. It keeps no state of its own: it makes 243 accept calls in a fixed order, one
 * per line, and each call creates a new serializer instance. Many events appear in more than one
 * version, and each version is passed with its own serializer class, so older and newer layouts of
 * one event are offered side by side.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.events.EventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;

import java.util.function.BiConsumer;

/**
 * Final, so no subclass can change the pairing table. The class adds only two things to its base
 * class: the key class given in the constructor and the list of pairs passed to the callback.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends KryoEventDataSerializerRegistry<EventType> {

    /**
     * Takes no arguments and binds the base class's type parameter by passing EventType.class. The
     * pairing itself is done in registerSerializers, which this constructor body does not call
     * directly.
     */
    public KryoEventDataSerializerRegistryGradle() {
        super(EventType.class);
    }

    /**
     * Passes each event constant and its serializer to callback, one accept call per pair, in the
     * order written below. Nothing is returned and nothing is kept on this object, so a second
     * call produces a second set of new serializer instances rather than reusing the first. A null
     * callback fails with a NullPointerException at the first accept. If accept throws for some
     * pair, the pairs written after it are never passed. Because the parameter type is
     * EventSerializer<?>, the compiler does not check that a serializer matches its event
     * constant, so a mismatched pair still compiles.
     */
    @Override
    protected void registerSerializers(BiConsumer<EventType, EventSerializer<?>> callback) {
        // The opening run of pairs, down to TEST_STARTED_1_0, is made up only of 1_0 versions.
        // Every pair follows one naming pattern: constant NAME_X_Y goes with class
        // NameX_YSerializer, as ANDROID_PLUGIN_APPLIED_1_0 goes with
        // AndroidPluginApplied1_0Serializer here. The compiler accepts any serializer for any
        // constant, so this pattern is what lets a reader spot a wrong pairing by eye when adding
        // or editing a line.
        callback.accept(EventType.ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginApplied1_0Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStats1_0Serializer());
        callback.accept(EventType.BUILD_AGENT_1_0, new BuildAgent1_0Serializer());
        callback.accept(EventType.BUILD_FINISHED_1_0, new BuildFinished1_0Serializer());
        callback.accept(EventType.BUILD_MODES_1_0, new BuildModes1_0Serializer());
        callback.accept(EventType.BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasks1_0Serializer());
        callback.accept(EventType.BUILD_STARTED_1_0, new BuildStarted1_0Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinished1_0Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStarted1_0Serializer());
        callback.accept(EventType.DAEMON_STATE_1_0, new DaemonState1_0Serializer());
        callback.accept(EventType.DAEMON_UNHEALTHY_1_0, new DaemonUnhealthy1_0Serializer());
        callback.accept(EventType.GRADLE_LOADED_1_0, new GradleLoaded1_0Serializer());
        callback.accept(EventType.HARDWARE_1_0, new Hardware1_0Serializer());
        callback.accept(EventType.JVM_ARGS_1_0, new JvmArgs1_0Serializer());
        // JVM_1_0 is a different constant from JVM_ARGS_1_0 on the line above, not a later version
        // of it, and it gets its own class, Jvm1_0Serializer.
        callback.accept(EventType.JVM_1_0, new Jvm1_0Serializer());
        callback.accept(EventType.LOCALITY_1_0, new Locality1_0Serializer());
        callback.accept(EventType.OS_1_0, new Os1_0Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_0, new OutputLogEvent1_0Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEvent1_0Serializer());
        callback.accept(EventType.PLUGIN_APPLIED_1_0, new PluginApplied1_0Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinished1_0Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStarted1_0Serializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_0, new ProjectStructure1_0Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_1_0, new ProjectsEvaluated1_0Serializer());
        callback.accept(EventType.PROJECTS_LOADED_1_0, new ProjectsLoaded1_0Serializer());
        callback.accept(EventType.SETTINGS_EVALUATED_1_0, new SettingsEvaluated1_0Serializer());
        // TASK_FINISHED has more versions than any other event in this method. It starts with 1_0
        // here and goes on through 1_1 to 1_8 further down, nine pairs in all, each with its own
        // serializer class.
        callback.accept(EventType.TASK_FINISHED_1_0, new TaskFinished1_0Serializer());
        callback.accept(EventType.TASK_STARTED_1_0, new TaskStarted1_0Serializer());
        callback.accept(EventType.TEST_FINISHED_1_0, new TestFinished1_0Serializer());
        callback.accept(EventType.TEST_OUTPUT_1_0, new TestOutput1_0Serializer());
        callback.accept(EventType.TEST_STARTED_1_0, new TestStarted1_0Serializer());
        // From this pair on, new versions of earlier events are mixed in with first versions of
        // new events, so the list is not grouped by event. TASK_FINISHED_1_1 is passed in addition
        // to TASK_FINISHED_1_0, not in place of it. If the caller depends on the order of accept
        // calls, adding new pairs at the end keeps every earlier pair at its current position.
        callback.accept(EventType.TASK_FINISHED_1_1, new TaskFinished1_1Serializer());
        callback.accept(EventType.USER_LINK_1_0, new UserLink1_0Serializer());
        callback.accept(EventType.USER_NAMED_VALUE_1_0, new UserNamedValue1_0Serializer());
        callback.accept(EventType.USER_TAG_1_0, new UserTag1_0Serializer());
        callback.accept(EventType.BUILD_MODES_1_1, new BuildModes1_1Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionData1_0Serializer());
        // CONFIGURATION_RESOLUTION_FINISHED goes from 1_0 to 2_0 here, and later to 3_0 and 4_0.
        // The major number is part of both the constant and the class name, as in
        // ConfigurationResolutionFinished2_0Serializer, so each major step is registered as its
        // own pair, just as a minor step is.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished2_0Serializer());
        callback.accept(EventType.TASK_FINISHED_1_2, new TaskFinished1_2Serializer());
        callback.accept(EventType.TASK_STARTED_1_1, new TaskStarted1_1Serializer());
        callback.accept(EventType.TASK_STARTED_1_2, new TaskStarted1_2Serializer());
        // Network download activity is a started/finished pair of constants, and their versions
        // advance separately. FINISHED reaches 1_3 further down, while STARTED stops at 1_2. The
        // two halves of a pair therefore need not share a version number in this table.
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinished1_0Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStarted1_0Serializer());
        callback.accept(EventType.TASK_FINISHED_1_3, new TaskFinished1_3Serializer());
        callback.accept(EventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStats1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfiguration1_0Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished1_1Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted1_1Serializer());
        callback.accept(EventType.RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasks1_0Serializer());
        callback.accept(EventType.SCOPE_IDS_1_0, new ScopeIds1_0Serializer());
        callback.accept(EventType.TASK_FINISHED_1_4, new TaskFinished1_4Serializer());
        callback.accept(EventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummary1_0Serializer());
        callback.accept(EventType.TASK_STARTED_1_3, new TaskStarted1_3Serializer());
        // Build cache pack, remote load, remote store and unpack each appear in this block as a
        // started/finished pair at 1_0. Later lines add 1_1 FINISHED versions and 2_0 STARTED
        // versions for all four. Separate local load and local store pairs are added further down.
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStarted1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStarted1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStarted1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStarted1_0Serializer());
        callback.accept(EventType.FILE_REF_ROOTS_1_0, new FileRefRoots1_0Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinished1_0Serializer());
        callback.accept(EventType.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStarted1_0Serializer());
        callback.accept(EventType.PROJECT_STRUCTURE_1_1, new ProjectStructure1_1Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinished1_0Serializer());
        callback.accept(EventType.SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStarted1_0Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinished1_0Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStarted1_0Serializer());
        callback.accept(EventType.DAEMON_STATE_1_1, new DaemonState1_1Serializer());
        callback.accept(EventType.ENCODING_1_0, new Encoding1_0Serializer());
        // PROJECT_STRUCTURE reaches its third version here, after 1_0 and 1_1. All three pairs are
        // passed, each with its own serializer class.
        callback.accept(EventType.PROJECT_STRUCTURE_1_2, new ProjectStructure1_2Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStarted1_1Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinished1_1Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStarted1_1Serializer());
        callback.accept(EventType.TASK_STARTED_1_4, new TaskStarted1_4Serializer());
        callback.accept(EventType.TASK_FINISHED_1_5, new TaskFinished1_5Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinished1_1Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStarted1_1Serializer());
        // Settings evaluation, build loading and project loading are each covered by a
        // started/finished pair, with FINISHED written before STARTED. Within this method each
        // accept call is independent of the others, so the order inside a pair does not link the
        // two halves.
        callback.accept(EventType.EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinished1_0Serializer());
        callback.accept(EventType.EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStarted1_0Serializer());
        callback.accept(EventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinished1_0Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_0, new LoadBuildStarted1_0Serializer());
        callback.accept(EventType.LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinished1_0Serializer());
        callback.accept(EventType.LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStarted1_0Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_1, new OutputLogEvent1_1Serializer());
        callback.accept(EventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished1_1Serializer());
        callback.accept(EventType.BUILD_FINISHED_1_1, new BuildFinished1_1Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinished1_0Serializer());
        callback.accept(EventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStarted1_0Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData1_1Serializer());
        callback.accept(EventType.EXCEPTION_DATA_1_0, new ExceptionData1_0Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished1_2Serializer());
        callback.accept(EventType.OUTPUT_LOG_EVENT_1_2, new OutputLogEvent1_2Serializer());
        // From here to the TASK_REGISTRATION pairs, each step has a STARTED constant and a
        // FINISHED constant with separate serializer classes. Adding a step in this style takes
        // two pairs.
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinished1_0Serializer());
        callback.accept(EventType.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStarted1_0Serializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinished1_0Serializer());
        callback.accept(EventType.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStarted1_0Serializer());
        callback.accept(EventType.PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinished1_2Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinished1_0Serializer());
        callback.accept(EventType.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStarted1_0Serializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinished1_0Serializer());
        callback.accept(EventType.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStarted1_0Serializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinished1_0Serializer());
        callback.accept(EventType.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStarted1_0Serializer());
        callback.accept(EventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinished1_0Serializer());
        callback.accept(EventType.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStarted1_0Serializer());
        callback.accept(EventType.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinished1_0Serializer());
        callback.accept(EventType.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStarted1_0Serializer());
        callback.accept(EventType.TEST_FINISHED_1_1, new TestFinished1_1Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData1_2Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted1_2Serializer());
        // DEPRECATED_USAGE_TRACE_DATA, DEPRECATED_USAGE and DEPRECATION_NOTICE are three separate
        // constants with three serializer classes. The first two get 1_1 versions side by side
        // further down, and DEPRECATION_NOTICE gets its own 1_1 later still.
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceData1_0Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_0, new DeprecatedUsage1_0Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_0, new DeprecationNotice1_0Serializer());
        callback.accept(EventType.EXCEPTION_DATA_1_1, new ExceptionData1_1Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinished1_0Serializer());
        callback.accept(EventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStarted1_0Serializer());
        callback.accept(EventType.LOAD_BUILD_STARTED_1_1, new LoadBuildStarted1_1Serializer());
        callback.accept(EventType.REPOSITORY_1_0, new Repository1_0Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinished1_0Serializer());
        callback.accept(EventType.SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStarted1_0Serializer());
        callback.accept(EventType.TASK_FINISHED_1_6, new TaskFinished1_6Serializer());
        // The TASK_INPUTS constants from here through TASK_INPUTS_VALUE_PROPERTIES are all 1_0
        // versions, each with its own serializer. Of these, only TASK_INPUTS_FILE_PROPERTY and
        // TASK_INPUTS_SNAPSHOTTING_FINISHED get later versions further down: 1_1 for the first and
        // 2_0 for the second.
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRoot1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFileProperty1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSetting1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementation1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNames1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinished1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStarted1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValueProperties1_0Serializer());
        callback.accept(EventType.TASK_STARTED_1_5, new TaskStarted1_5Serializer());
        callback.accept(EventType.COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackData1_0Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceData1_1Serializer());
        callback.accept(EventType.DEPRECATED_USAGE_1_1, new DeprecatedUsage1_1Serializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionData1_0Serializer());
        callback.accept(EventType.ANNOTATION_PROCESSOR_1_0, new AnnotationProcessor1_0Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionData1_3Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStarted1_3Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStarted1_2Serializer());
        callback.accept(EventType.TASK_ACTION_FINISHED_1_0, new TaskActionFinished1_0Serializer());
        callback.accept(EventType.TASK_ACTION_STARTED_1_0, new TaskActionStarted1_0Serializer());
        // CONFIGURATION_RESOLUTION_DATA jumps from 1_3 to 2_0 here, and
        // CONFIGURATION_RESOLUTION_FINISHED goes from 2_0 to 3_0 on the next line. Related events
        // do not share major numbers; each constant carries its own version.
        callback.accept(EventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData2_0Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished3_0Serializer());
        callback.accept(EventType.PLANNED_TASK_1_0, new PlannedTask1_0Serializer());
        callback.accept(EventType.DEPRECATION_NOTICE_1_1, new DeprecationNotice1_1Serializer());
        callback.accept(EventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettings1_0Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettings1_0Serializer());
        callback.accept(EventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettings1_0Serializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettings1_0Serializer());
        callback.accept(EventType.TASK_INPUTS_FILE_PROPERTY_1_1, new TaskInputsFileProperty1_1Serializer());
        // PTS_TASK_SELECTION_STARTED later gains a 1_1 version, while its FINISHED half stays at
        // 1_0 in this table.
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_0, new PtsTaskSelectionStarted1_0Serializer());
        callback.accept(EventType.PTS_TASK_SELECTION_FINISHED_1_0, new PtsTaskSelectionFinished1_0Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_1_0, new PtsNotSelectedTest1_0Serializer());
        callback.accept(EventType.PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0, new PtsNotSelectedTestDurationEstimate1_0Serializer());
        callback.accept(EventType.TEST_STARTED_1_1, new TestStarted1_1Serializer());
        // Configuration cache store and load are each a started/finished pair. Both FINISHED
        // halves get 1_1 versions later, and a separate fingerprint-check started/finished pair is
        // added near the end.
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStarted1_0Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_0, new ConfigurationCacheStoreFinished1_0Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStarted1_0Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_0, new ConfigurationCacheLoadFinished1_0Serializer());
        callback.accept(EventType.BUILD_MODES_1_2, new BuildModes1_2Serializer());
        callback.accept(EventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfiguration1_1Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_1_0, new JavaToolchain1_0Serializer());
        callback.accept(EventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsage1_0Serializer());
        callback.accept(EventType.TASK_FINISHED_1_7, new TaskFinished1_7Serializer());
        callback.accept(EventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinished1_2Serializer());
        callback.accept(EventType.BUILD_IDENTIFIED_1_0, new BuildIdentified1_0Serializer());
        callback.accept(EventType.TEST_STARTED_1_2, new TestStarted1_2Serializer());
        callback.accept(EventType.CONFIGURATION_RESOLUTION_FINISHED_4_0, new ConfigurationResolutionFinished4_0Serializer());
        callback.accept(EventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0, new TaskInputsSnapshottingFinished2_0Serializer());
        callback.accept(EventType.TASK_IDENTITY_1_0, new TaskIdentity1_0Serializer());
        // PLANNED_TRANSFORM_STEP_IDENTITY, PLANNED_NODE and the transform step started/finished
        // pair are registered together here. Of these, only PLANNED_TRANSFORM_STEP_FINISHED gains
        // a later version, 1_1.
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_IDENTITY_1_0, new PlannedTransformStepIdentity1_0Serializer());
        callback.accept(EventType.PLANNED_NODE_1_0, new PlannedNode1_0Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStarted1_0Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_0, new PlannedTransformStepFinished1_0Serializer());
        callback.accept(EventType.TASK_REGISTRATION_SUMMARY_1_0, new TaskRegistrationSummary1_0Serializer());
        callback.accept(EventType.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfiguration1_0Serializer());
        callback.accept(EventType.TEST_DISCOVERY_STARTED_1_0, new TestDiscoveryStarted1_0Serializer());
        callback.accept(EventType.TEST_DISCOVERY_FINISHED_1_0, new TestDiscoveryFinished1_0Serializer());
        callback.accept(EventType.TEST_DISTRIBUTION_CONFIGURATION_1_0, new TestDistributionConfiguration1_0Serializer());
        callback.accept(EventType.TEST_EXECUTOR_ASSIGNED_1_0, new TestExecutorAssigned1_0Serializer());
        callback.accept(EventType.TEST_EXECUTOR_RELEASED_1_0, new TestExecutorReleased1_0Serializer());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestInputFileTransferBatchFinished1_0Serializer());
        callback.accept(EventType.TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestInputFileTransferBatchStarted1_0Serializer());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0, new TestOutputFileTransferBatchFinished1_0Serializer());
        callback.accept(EventType.TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0, new TestOutputFileTransferBatchStarted1_0Serializer());
        callback.accept(EventType.REMOTE_TEST_EXECUTORS_REQUESTED_1_0, new RemoteTestExecutorsRequested1_0Serializer());
        callback.accept(EventType.TEST_STARTED_1_3, new TestStarted1_3Serializer());
        callback.accept(EventType.PTS_TASK_SELECTION_STARTED_1_1, new PtsTaskSelectionStarted1_1Serializer());
        callback.accept(EventType.END_OF_BUILD_STARTED_1_0, new EndOfBuildStarted1_0Serializer());
        callback.accept(EventType.PLANNED_TRANSFORM_STEP_FINISHED_1_1, new PlannedTransformStepFinished1_1Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_2, new BuildCacheRemoteStoreFinished1_2Serializer());
        callback.accept(EventType.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinished1_1Serializer());
        callback.accept(EventType.ISOLATED_PROJECTS_SETTINGS_1_0, new IsolatedProjectsSettings1_0Serializer());
        // The TRANSFORM_ constants from here to TRANSFORM_ACTION_FINISHED are all 1_0 versions,
        // covering identification, execution request, execution, input snapshotting and action.
        // TRANSFORM_EXECUTION_FINISHED later gets a 1_1 version. TRANSFORM_EXECUTION_SKIPPED is
        // added as its own constant, not as a version of FINISHED.
        callback.accept(EventType.TRANSFORM_IDENTIFICATION_1_0, new TransformIdentification1_0Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_REQUEST_1_0, new TransformExecutionRequest1_0Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_STARTED_1_0, new TransformExecutionStarted1_0Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_0, new TransformExecutionFinished1_0Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0, new TransformExecutionInputsSnapshottingStarted1_0Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TransformExecutionInputsSnapshottingFinished1_0Serializer());
        callback.accept(EventType.TRANSFORM_ACTION_STARTED_1_0, new TransformActionStarted1_0Serializer());
        callback.accept(EventType.TRANSFORM_ACTION_FINISHED_1_0, new TransformActionFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_PACK_STARTED_2_0, new BuildCachePackStarted2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_UNPACK_STARTED_2_0, new BuildCacheUnpackStarted2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_STARTED_2_0, new BuildCacheRemoteLoadStarted2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_STARTED_2_0, new BuildCacheRemoteStoreStarted2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_STARTED_1_0, new BuildCacheLocalLoadStarted1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0, new BuildCacheLocalLoadFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_STARTED_1_0, new BuildCacheLocalStoreStarted1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_LOCAL_STORE_FINISHED_1_0, new BuildCacheLocalStoreFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_DISABLED_1_0, new BuildCacheRemoteDisabled1_0Serializer());
        callback.accept(EventType.TASK_FINISHED_1_8, new TaskFinished1_8Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_FINISHED_1_1, new TransformExecutionFinished1_1Serializer());
        callback.accept(EventType.TRANSFORM_EXECUTION_SKIPPED_1_0, new TransformExecutionSkipped1_0Serializer());
        callback.accept(EventType.EXECUTION_PHASE_STARTED_1_0, new ExecutionPhaseStarted1_0Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_STORE_FINISHED_1_1, new ConfigurationCacheStoreFinished1_1Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_1, new ConfigurationCacheLoadFinished1_1Serializer());
        // RESOURCE_USAGE_2_0 a few lines down is passed in addition to this 1_0 version, and uses
        // its own serializer class.
        callback.accept(EventType.RESOURCE_USAGE_1_0, new ResourceUsage1_0Serializer());
        callback.accept(EventType.USER_CAPTURE_SETTINGS_1_1, new UserCaptureSettings1_1Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0, new ConfigurationCacheCheckFingerprintFinished1_0Serializer());
        callback.accept(EventType.RESOURCE_USAGE_2_0, new ResourceUsage2_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_3, new BuildCacheRemoteStoreFinished1_3Serializer());
        callback.accept(EventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_3, new NetworkDownloadActivityFinished1_3Serializer());
        callback.accept(EventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_STARTED_1_0, new ConfigurationCacheCheckFingerprintStarted1_0Serializer());
        // From here to TASK_REALIZATION_STARTED_1_1, every pair except
        // PROJECT_EVALUATION_FINISHED_1_3 is a new version of a STARTED constant. The matching
        // FINISHED constants get no new version in this run.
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
        // BUILD_AGENT_CHECK_IN_FINISHED_1_0 is a separate constant from BUILD_AGENT_1_0 near the
        // top, not a version of it.
        callback.accept(EventType.BUILD_AGENT_CHECK_IN_FINISHED_1_0, new BuildAgentCheckInFinished1_0Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_2, new BuildCacheRemoteLoadFinished1_2Serializer());
        // BUILD_CACHE_REMOTE_STORE_FINISHED reaches 1_4 here, its fifth version in this method.
        // BUILD_CACHE_REMOTE_FALLBACK_1_0 on the next line is the last pair passed to the
        // callback. After it the method returns and keeps nothing.
        callback.accept(EventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_4, new BuildCacheRemoteStoreFinished1_4Serializer());
        callback.accept(EventType.BUILD_CACHE_REMOTE_FALLBACK_1_0, new BuildCacheRemoteFallback1_0Serializer());
    }
}
