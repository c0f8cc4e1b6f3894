/*
 * Supplies the pairings between VersionedEventType constants and their serializers. The
 * constructor hands the enum's class to the EventSerializerRegistry base, and registerSerializers
 * feeds one serializer instance per versioned constant into a callback that the base passes in.
 * Every pairing follows one naming rule: a constant such as TASK_FINISHED_1_4 goes with the class
 * TaskFinished1_4Serializer, so each version of an event has its own serializer. Several versions
 * of the same event are registered side by side, so a new version is supported by adding a
 * constant and one more line rather than by replacing an old one.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;

import java.util.function.BiConsumer;

import static com.torronix.scan.agent.serialization.scan.event.VersionedEventType.*;

/**
 * Declared final, so the set of pairings can only change by editing registerSerializers here; no
 * subclass can add, drop or override entries.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends  EventSerializerRegistry<VersionedEventType> {

    /**
     * Takes no arguments, so the whole registry is fixed by this class alone. The only thing it
     * passes to the base is the enum's class object, which, unlike the generic type argument that
     * Java erases, is still available at runtime.
     */
    public KryoEventDataSerializerRegistryGradle() {
        super(VersionedEventType.class);
    }

    /**
     * The callback's first argument is the event type and its second is the serializer for that
     * type. The method returns nothing and keeps no state; it only calls accept once per pairing.
     * The wildcard in EventSerializer<?> lets one callback take serializers for unrelated data
     * classes. Each call builds new serializer objects, so calling it twice yields two distinct
     * sets of instances. Each constant appears in exactly one accept call below, so no key is
     * paired twice in this method.
     */
    @Override
    protected void registerSerializers(BiConsumer<VersionedEventType, EventSerializer<?>> callback) {
        // This first block covers version 1_0 of the early event types, roughly in alphabetical
        // order of constant name down to the USER_ constants, with TASK_FINISHED_1_1 placed among
        // them. Later lines add newer versions and new event types in batches rather than in
        // sorted order.
        callback.accept(ANDROID_PLUGIN_APPLIED_1_0, new AndroidPluginApplied1_0Serializer());
        callback.accept(BASIC_MEMORY_STATS_1_0, new BasicMemoryStats1_0Serializer());
        callback.accept(BUILD_AGENT_1_0, new BuildAgent1_0Serializer());
        callback.accept(BUILD_FINISHED_1_0, new BuildFinished1_0Serializer());
        callback.accept(BUILD_MODES_1_0, new BuildModes1_0Serializer());
        callback.accept(BUILD_REQUESTED_TASKS_1_0, new BuildRequestedTasks1_0Serializer());
        callback.accept(BUILD_STARTED_1_0, new BuildStarted1_0Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationResolutionFinished1_0Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationResolutionStarted1_0Serializer());
        callback.accept(DAEMON_STATE_1_0, new DaemonState1_0Serializer());
        callback.accept(DAEMON_UNHEALTHY_1_0, new DaemonUnhealthy1_0Serializer());
        callback.accept(GRADLE_LOADED_1_0, new GradleLoaded1_0Serializer());
        callback.accept(HARDWARE_1_0, new Hardware1_0Serializer());
        callback.accept(JVM_ARGS_1_0, new JvmArgs1_0Serializer());
        callback.accept(JVM_1_0, new Jvm1_0Serializer());
        callback.accept(LOCALITY_1_0, new Locality1_0Serializer());
        callback.accept(OS_1_0, new Os1_0Serializer());
        callback.accept(OUTPUT_LOG_EVENT_1_0, new OutputLogEvent1_0Serializer());
        callback.accept(OUTPUT_STYLED_TEXT_EVENT_1_0, new OutputStyledTextEvent1_0Serializer());
        callback.accept(PLUGIN_APPLIED_1_0, new PluginApplied1_0Serializer());
        callback.accept(PROJECT_EVALUATION_FINISHED_1_0, new ProjectEvaluationFinished1_0Serializer());
        callback.accept(PROJECT_EVALUATION_STARTED_1_0, new ProjectEvaluationStarted1_0Serializer());
        callback.accept(PROJECT_STRUCTURE_1_0, new ProjectStructure1_0Serializer());
        callback.accept(PROJECTS_EVALUATED_1_0, new ProjectsEvaluated1_0Serializer());
        callback.accept(PROJECTS_LOADED_1_0, new ProjectsLoaded1_0Serializer());
        callback.accept(SETTINGS_EVALUATED_1_0, new SettingsEvaluated1_0Serializer());
        callback.accept(TASK_FINISHED_1_0, new TaskFinished1_0Serializer());
        callback.accept(TASK_STARTED_1_0, new TaskStarted1_0Serializer());
        callback.accept(TEST_FINISHED_1_0, new TestFinished1_0Serializer());
        callback.accept(TEST_OUTPUT_1_0, new TestOutput1_0Serializer());
        callback.accept(TEST_STARTED_1_0, new TestStarted1_0Serializer());
        // TASK_FINISHED_1_1 is registered next to TASK_FINISHED_1_0, not in place of it.
        // TaskFinished gets a separate entry for each version from 1_0 through 1_6 in this method,
        // seven in all, each with its own serializer class.
        callback.accept(TASK_FINISHED_1_1, new TaskFinished1_1Serializer());
        callback.accept(USER_LINK_1_0, new UserLink1_0Serializer());
        callback.accept(USER_NAMED_VALUE_1_0, new UserNamedValue1_0Serializer());
        callback.accept(USER_TAG_1_0, new UserTag1_0Serializer());
        // A later version raises the last number and keeps the first, for example BUILD_MODES_1_0
        // to BUILD_MODES_1_1. The serializer name follows the same step, from
        // BuildModes1_0Serializer to BuildModes1_1Serializer.
        callback.accept(BUILD_MODES_1_1, new BuildModes1_1Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_DATA_1_0, new ConfigurationResolutionData1_0Serializer());
        // Versions can also change the first number. CONFIGURATION_RESOLUTION_FINISHED goes
        // through 1_0, 2_0 and later 3_0, and all three stay registered, each with its own
        // serializer.
        callback.accept(CONFIGURATION_RESOLUTION_FINISHED_2_0, new ConfigurationResolutionFinished2_0Serializer());
        callback.accept(TASK_FINISHED_1_2, new TaskFinished1_2Serializer());
        // TaskStarted has six entries in this method, 1_0 through 1_5, and two of them are added
        // here on consecutive lines.
        callback.accept(TASK_STARTED_1_1, new TaskStarted1_1Serializer());
        callback.accept(TASK_STARTED_1_2, new TaskStarted1_2Serializer());
        // The started and finished sides of a network download are separate event types, and their
        // versions move independently. FINISHED reaches 1_2 further down, while STARTED reaches
        // 1_2 only near the end of the method.
        callback.accept(NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new NetworkDownloadActivityFinished1_0Serializer());
        callback.accept(NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new NetworkDownloadActivityStarted1_0Serializer());
        callback.accept(TASK_FINISHED_1_3, new TaskFinished1_3Serializer());
        callback.accept(BASIC_MEMORY_STATS_1_1, new BasicMemoryStats1_1Serializer());
        callback.accept(BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfiguration1_0Serializer());
        callback.accept(NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new NetworkDownloadActivityFinished1_1Serializer());
        callback.accept(NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new NetworkDownloadActivityStarted1_1Serializer());
        callback.accept(RESOLVED_REQUESTED_TASKS_1_0, new ResolvedRequestedTasks1_0Serializer());
        callback.accept(SCOPE_IDS_1_0, new ScopeIds1_0Serializer());
        callback.accept(TASK_FINISHED_1_4, new TaskFinished1_4Serializer());
        callback.accept(TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummary1_0Serializer());
        callback.accept(TASK_STARTED_1_3, new TaskStarted1_3Serializer());
        // The build cache operations come as started and finished pairs. Only the finished side of
        // pack, remote load, remote store and unpack gets a 1_1 entry later on; the started side
        // stays at 1_0.
        callback.accept(BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinished1_0Serializer());
        callback.accept(BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStarted1_0Serializer());
        callback.accept(BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new BuildCacheRemoteLoadFinished1_0Serializer());
        callback.accept(BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new BuildCacheRemoteLoadStarted1_0Serializer());
        callback.accept(BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinished1_0Serializer());
        callback.accept(BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStarted1_0Serializer());
        callback.accept(BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinished1_0Serializer());
        callback.accept(BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStarted1_0Serializer());
        callback.accept(FILE_REF_ROOTS_1_0, new FileRefRoots1_0Serializer());
        callback.accept(PLUGIN_APPLICATION_FINISHED_1_0, new PluginApplicationFinished1_0Serializer());
        callback.accept(PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationStarted1_0Serializer());
        callback.accept(PROJECT_STRUCTURE_1_1, new ProjectStructure1_1Serializer());
        callback.accept(SCRIPT_APPLICATION_FINISHED_1_0, new ScriptApplicationFinished1_0Serializer());
        callback.accept(SCRIPT_APPLICATION_STARTED_1_0, new ScriptApplicationStarted1_0Serializer());
        callback.accept(TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskGraphCalculationFinished1_0Serializer());
        callback.accept(TASK_GRAPH_CALCULATION_STARTED_1_0, new TaskGraphCalculationStarted1_0Serializer());
        callback.accept(DAEMON_STATE_1_1, new DaemonState1_1Serializer());
        callback.accept(ENCODING_1_0, new Encoding1_0Serializer());
        // PROJECT_STRUCTURE reaches its third registered version here, after 1_0 and 1_1, and the
        // two older entries remain.
        callback.accept(PROJECT_STRUCTURE_1_2, new ProjectStructure1_2Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_1, new ConfigurationResolutionStarted1_1Serializer());
        callback.accept(PROJECT_EVALUATION_FINISHED_1_1, new ProjectEvaluationFinished1_1Serializer());
        callback.accept(PROJECT_EVALUATION_STARTED_1_1, new ProjectEvaluationStarted1_1Serializer());
        callback.accept(TASK_STARTED_1_4, new TaskStarted1_4Serializer());
        callback.accept(TASK_FINISHED_1_5, new TaskFinished1_5Serializer());
        callback.accept(TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskGraphCalculationFinished1_1Serializer());
        callback.accept(TASK_GRAPH_CALCULATION_STARTED_1_1, new TaskGraphCalculationStarted1_1Serializer());
        callback.accept(EVALUATE_SETTINGS_FINISHED_1_0, new EvaluateSettingsFinished1_0Serializer());
        callback.accept(EVALUATE_SETTINGS_STARTED_1_0, new EvaluateSettingsStarted1_0Serializer());
        callback.accept(LOAD_BUILD_FINISHED_1_0, new LoadBuildFinished1_0Serializer());
        callback.accept(LOAD_BUILD_STARTED_1_0, new LoadBuildStarted1_0Serializer());
        callback.accept(LOAD_PROJECTS_FINISHED_1_0, new LoadProjectsFinished1_0Serializer());
        callback.accept(LOAD_PROJECTS_STARTED_1_0, new LoadProjectsStarted1_0Serializer());
        // OutputLogEvent ends up with three versions (1_0, 1_1 and 1_2), while
        // OutputStyledTextEvent stops at 1_1, so the two are not kept in step.
        callback.accept(OUTPUT_LOG_EVENT_1_1, new OutputLogEvent1_1Serializer());
        callback.accept(OUTPUT_STYLED_TEXT_EVENT_1_1, new OutputStyledTextEvent1_1Serializer());
        callback.accept(BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinished1_1Serializer());
        callback.accept(BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new BuildCacheRemoteLoadFinished1_1Serializer());
        callback.accept(BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new BuildCacheRemoteStoreFinished1_1Serializer());
        callback.accept(BUILD_CACHE_UNPACK_FINISHED_1_1, new BuildCacheUnpackFinished1_1Serializer());
        callback.accept(BUILD_FINISHED_1_1, new BuildFinished1_1Serializer());
        callback.accept(BUILD_SRC_BUILD_FINISHED_1_0, new BuildSrcBuildFinished1_0Serializer());
        callback.accept(BUILD_SRC_BUILD_STARTED_1_0, new BuildSrcBuildStarted1_0Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_DATA_1_1, new ConfigurationResolutionData1_1Serializer());
        callback.accept(EXCEPTION_DATA_1_0, new ExceptionData1_0Serializer());
        callback.accept(NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new NetworkDownloadActivityFinished1_2Serializer());
        callback.accept(OUTPUT_LOG_EVENT_1_2, new OutputLogEvent1_2Serializer());
        // The hooks around project evaluation, projects-evaluated, projects-loaded and
        // task-graph-ready each get a started and a finished event type, registered as pairs one
        // after the other.
        callback.accept(PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectAfterEvaluateExecutionFinished1_0Serializer());
        callback.accept(PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectAfterEvaluateExecutionStarted1_0Serializer());
        callback.accept(PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new ProjectBeforeEvaluateExecutionFinished1_0Serializer());
        callback.accept(PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new ProjectBeforeEvaluateExecutionStarted1_0Serializer());
        callback.accept(PROJECT_EVALUATION_FINISHED_1_2, new ProjectEvaluationFinished1_2Serializer());
        callback.accept(PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new ProjectsEvaluatedExecutionFinished1_0Serializer());
        callback.accept(PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new ProjectsEvaluatedExecutionStarted1_0Serializer());
        callback.accept(PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new ProjectsLoadedExecutionFinished1_0Serializer());
        callback.accept(PROJECTS_LOADED_EXECUTION_STARTED_1_0, new ProjectsLoadedExecutionStarted1_0Serializer());
        callback.accept(TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new TaskGraphWhenReadyExecutionFinished1_0Serializer());
        callback.accept(TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new TaskGraphWhenReadyExecutionStarted1_0Serializer());
        callback.accept(TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinished1_0Serializer());
        callback.accept(TASK_REALIZATION_STARTED_1_0, new TaskRealizationStarted1_0Serializer());
        callback.accept(TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinished1_0Serializer());
        callback.accept(TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStarted1_0Serializer());
        callback.accept(TEST_FINISHED_1_1, new TestFinished1_1Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_DATA_1_2, new ConfigurationResolutionData1_2Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_2, new ConfigurationResolutionStarted1_2Serializer());
        callback.accept(DEPRECATED_USAGE_TRACE_DATA_1_0, new DeprecatedUsageTraceData1_0Serializer());
        callback.accept(DEPRECATED_USAGE_1_0, new DeprecatedUsage1_0Serializer());
        callback.accept(DEPRECATION_NOTICE_1_0, new DeprecationNotice1_0Serializer());
        callback.accept(EXCEPTION_DATA_1_1, new ExceptionData1_1Serializer());
        callback.accept(LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinished1_0Serializer());
        callback.accept(LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStarted1_0Serializer());
        callback.accept(LOAD_BUILD_STARTED_1_1, new LoadBuildStarted1_1Serializer());
        callback.accept(REPOSITORY_1_0, new Repository1_0Serializer());
        callback.accept(SCRIPT_COMPILATION_FINISHED_1_0, new ScriptCompilationFinished1_0Serializer());
        callback.accept(SCRIPT_COMPILATION_STARTED_1_0, new ScriptCompilationStarted1_0Serializer());
        callback.accept(TASK_FINISHED_1_6, new TaskFinished1_6Serializer());
        // The task input details are split into eight separate event types, each at 1_0. They sit
        // beside TASK_INPUTS_SUMMARY_1_0, which is registered earlier.
        callback.accept(TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRoot1_0Serializer());
        callback.accept(TASK_INPUTS_FILE_PROPERTY_1_0, new TaskInputsFileProperty1_0Serializer());
        callback.accept(TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new TaskInputsFileSnapshotSetting1_0Serializer());
        callback.accept(TASK_INPUTS_IMPLEMENTATION_1_0, new TaskInputsImplementation1_0Serializer());
        callback.accept(TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsPropertyNames1_0Serializer());
        callback.accept(TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinished1_0Serializer());
        callback.accept(TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStarted1_0Serializer());
        callback.accept(TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValueProperties1_0Serializer());
        callback.accept(TASK_STARTED_1_5, new TaskStarted1_5Serializer());
        callback.accept(COLLECTION_CALLBACK_DATA_1_0, new CollectionCallbackData1_0Serializer());
        // DEPRECATED_USAGE_TRACE_DATA and DEPRECATED_USAGE move to 1_1 together on adjacent lines.
        // DEPRECATION_NOTICE reaches 1_1 separately, a few lines further on.
        callback.accept(DEPRECATED_USAGE_TRACE_DATA_1_1, new DeprecatedUsageTraceData1_1Serializer());
        callback.accept(DEPRECATED_USAGE_1_1, new DeprecatedUsage1_1Serializer());
        callback.accept(ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new AnnotationProcessorExecutionData1_0Serializer());
        callback.accept(ANNOTATION_PROCESSOR_1_0, new AnnotationProcessor1_0Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_DATA_1_3, new ConfigurationResolutionData1_3Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_STARTED_1_3, new ConfigurationResolutionStarted1_3Serializer());
        callback.accept(NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new NetworkDownloadActivityStarted1_2Serializer());
        callback.accept(TASK_ACTION_FINISHED_1_0, new TaskActionFinished1_0Serializer());
        callback.accept(TASK_ACTION_STARTED_1_0, new TaskActionStarted1_0Serializer());
        // CONFIGURATION_RESOLUTION_DATA_2_0 is the fifth version of this data type here, after
        // 1_0, 1_1, 1_2 and 1_3. CONFIGURATION_RESOLUTION_FINISHED_3_0 on the next line is the
        // third finished version. All the older entries stay registered.
        callback.accept(CONFIGURATION_RESOLUTION_DATA_2_0, new ConfigurationResolutionData2_0Serializer());
        callback.accept(CONFIGURATION_RESOLUTION_FINISHED_3_0, new ConfigurationResolutionFinished3_0Serializer());
        callback.accept(PLANNED_TASK_1_0, new PlannedTask1_0Serializer());
        callback.accept(DEPRECATION_NOTICE_1_1, new DeprecationNotice1_1Serializer());
        // The final four entries are settings event types, all at 1_0. A new version or event type
        // is added with one more accept call that pairs the matching constant and serializer.
        // Leaving the earlier lines in place keeps every older version paired.
        callback.accept(BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettings1_0Serializer());
        callback.accept(CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheSettings1_0Serializer());
        callback.accept(FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettings1_0Serializer());
        callback.accept(USER_CAPTURE_SETTINGS_1_0, new UserCaptureSettings1_0Serializer());
    }
}
