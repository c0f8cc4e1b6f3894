/*
 * Lists the known event types as enum constants, each pairing a name with the EventData class that
 * models it, or with null where no class is bound. Class initialization first creates every
 * constant, then passes the enum to EventDescriptor.register together with EventCategory and
 * BuildToolType.GRADLE, and then builds a read-only index from data class to constant.
 * fromDataClass answers reverse lookups through that index, and getDataClass gives the forward
 * direction. Each constant also keeps a mutable descriptor slot, reached through getDescriptor and
 * setDescriptor, whose value is shared by every user of that constant.
 */
package com.torronix.scan.agent.serialization.scan.event;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.eventmodel.AndroidPluginApplied_1_0;
import com.torronix.scan.eventmodel.BasicMemoryStats_1_0;
import com.torronix.scan.eventmodel.BasicMemoryStats_1_1;
import com.torronix.scan.eventmodel.BuildCacheConfiguration_1_0;
import com.torronix.scan.eventmodel.BuildCacheConfiguration_1_1;
import com.torronix.scan.eventmodel.BuildCacheRemoteDisabled_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_3;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreStarted_2_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadStarted_2_0;
import com.torronix.scan.eventmodel.BuildCacheUnpackStarted_2_0;
import com.torronix.scan.eventmodel.BuildCachePackStarted_2_0;
import com.torronix.scan.eventmodel.TransformExecutionSkipped_1_0;
import com.torronix.scan.eventmodel.TransformExecutionFinished_1_1;
import com.torronix.scan.eventmodel.TransformActionFinished_1_0;
import com.torronix.scan.eventmodel.TransformActionStarted_1_0;
import com.torronix.scan.eventmodel.TransformExecutionStarted_1_0;
import com.torronix.scan.eventmodel.TransformExecutionRequest_1_0;
import com.torronix.scan.eventmodel.PlannedTransformStepFinished_1_1;
import com.torronix.scan.eventmodel.PlannedTransformStepStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheLocalStoreFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheLocalStoreStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheLocalLoadFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheLocalLoadStarted_1_0;
import com.torronix.scan.eventmodel.BuildCachePackFinished_1_0;
import com.torronix.scan.eventmodel.BuildCachePackFinished_1_1;
import com.torronix.scan.eventmodel.BuildCachePackStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_0;
import com.torronix.scan.eventmodel.FileRefRoots_1_0;
import com.torronix.scan.eventmodel.BuildCacheUnpackFinished_1_0;
import com.torronix.scan.eventmodel.BuildFinished_1_0;
import com.torronix.scan.eventmodel.BuildStarted_1_0;
import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_1;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_2;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_2_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionFinished_2_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionFinished_3_0;
import com.torronix.scan.eventmodel.Repository_1_0;
import com.torronix.scan.eventmodel.ResourceUsage_2_0;
import com.torronix.scan.eventmodel.EvaluateSettingsFinished_1_0;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.TestFinished_1_1;
import com.torronix.scan.eventmodel.TestOutput_1_0;
import com.torronix.scan.eventmodel.TestStarted_1_3;
import com.torronix.scan.eventmodel.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_0;
import com.torronix.scan.eventmodel.SettingsEvaluated_1_0;
import com.torronix.scan.eventmodel.ProjectsLoaded_1_0;
import com.torronix.scan.eventmodel.ProjectsEvaluated_1_0;
import com.torronix.scan.eventmodel.BuildAgent_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheSettings_1_0;
import com.torronix.scan.eventmodel.BuildScanUploadSettings_1_0;
import com.torronix.scan.eventmodel.DeprecationNotice_1_1;
import com.torronix.scan.eventmodel.TaskActionStarted_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_3;
import com.torronix.scan.eventmodel.AnnotationProcessorExecutionData_1_0;
import com.torronix.scan.eventmodel.TaskInputsPropertyNames_1_0;
import com.torronix.scan.eventmodel.TaskInputsImplementation_1_0;
import com.torronix.scan.eventmodel.TaskInputsFileSnapshotSetting_1_0;
import com.torronix.scan.eventmodel.TaskInputsFileProperty_1_0;
import com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionFinished_1_0;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionStarted_1_0;
import com.torronix.scan.eventmodel.LoadBuildStarted_1_1;
import com.torronix.scan.eventmodel.DeprecationNotice_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_2;
import com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0;
import com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectsEvaluatedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.ProjectsEvaluatedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_2;
import com.torronix.scan.eventmodel.ProjectBeforeEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.ProjectBeforeEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectAfterEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_2;
import com.torronix.scan.eventmodel.BuildSrcBuildStarted_1_0;
import com.torronix.scan.eventmodel.BuildSrcBuildFinished_1_0;
import com.torronix.scan.eventmodel.BuildFinished_1_1;
import com.torronix.scan.eventmodel.BuildCacheUnpackFinished_1_1;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_1;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_1;
import com.torronix.scan.eventmodel.LoadProjectsStarted_1_0;
import com.torronix.scan.eventmodel.LoadProjectsFinished_1_0;
import com.torronix.scan.eventmodel.LoadBuildStarted_1_0;
import com.torronix.scan.eventmodel.EvaluateSettingsStarted_1_0;
import com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_1;
import com.torronix.scan.eventmodel.ProjectEvaluationStarted_1_1;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_1;
import com.torronix.scan.eventmodel.Encoding_1_0;
import com.torronix.scan.eventmodel.DaemonState_1_1;
import com.torronix.scan.eventmodel.PluginApplicationStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheUnpackStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadStarted_1_0;
import com.torronix.scan.eventmodel.ScopeIds_1_0;
import com.torronix.scan.eventmodel.ResolvedRequestedTasks_1_0;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_1;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_2;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_0;
import com.torronix.scan.eventmodel.BuildModes_1_1;
import com.torronix.scan.eventmodel.TestStarted_1_0;
import com.torronix.scan.eventmodel.ProjectStructure_1_0;
import com.torronix.scan.eventmodel.ProjectEvaluationStarted_1_0;
import com.torronix.scan.eventmodel.PluginApplied_1_0;
import com.torronix.scan.eventmodel.Os_1_0;
import com.torronix.scan.eventmodel.Locality_1_0;
import com.torronix.scan.eventmodel.DaemonUnhealthy_1_0;
import com.torronix.scan.eventmodel.DaemonState_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0;
import com.torronix.scan.eventmodel.BuildRequestedTasks_1_0;
import com.torronix.scan.eventmodel.BuildModes_1_0;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_0;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.eventmodel.ExceptionData_1_0;
import com.torronix.scan.eventmodel.ExceptionData_1_1;
import com.torronix.scan.eventmodel.FileSystemWatchingSettings_1_0;
import com.torronix.scan.eventmodel.GradleLoaded_1_0;
import com.torronix.scan.eventmodel.Hardware_1_0;
import com.torronix.scan.eventmodel.JvmArgs_1_0;
import com.torronix.scan.eventmodel.Jvm_1_0;
import com.torronix.scan.eventmodel.LoadBuildFinished_1_0;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_0;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_1;
import com.torronix.scan.eventmodel.OutputLogEvent_1_0;
import com.torronix.scan.eventmodel.OutputLogEvent_1_1;
import com.torronix.scan.eventmodel.OutputLogEvent_1_2;
import com.torronix.scan.eventmodel.OutputStyledTextEvent_1_0;
import com.torronix.scan.eventmodel.OutputStyledTextEvent_1_1;
import com.torronix.scan.eventmodel.PluginApplicationFinished_1_0;
import com.torronix.scan.eventmodel.ProjectAfterEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_0;
import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_1;
import com.torronix.scan.eventmodel.ProjectStructure_1_1;
import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.ScriptApplicationStarted_1_0;
import com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0;
import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.TaskFinished_1_1;
import com.torronix.scan.eventmodel.TaskFinished_1_2;
import com.torronix.scan.eventmodel.TaskFinished_1_3;
import com.torronix.scan.eventmodel.TaskFinished_1_4;
import com.torronix.scan.eventmodel.TaskFinished_1_5;
import com.torronix.scan.eventmodel.TaskFinished_1_6;
import com.torronix.scan.eventmodel.TaskFinished_1_8;
import com.torronix.scan.eventmodel.TaskRealizationFinished_1_0;
import com.torronix.scan.eventmodel.TaskRealizationStarted_1_1;
import com.torronix.scan.eventmodel.TaskStarted_1_6;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_0;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_1;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_2;
import com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_2;
import com.torronix.scan.eventmodel.PlannedNode_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheCheckFingerprintFinished_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheCheckFingerprintStarted_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheLoadFinished_1_1;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreFinished_1_1;
import com.torronix.scan.eventmodel.ConfigurationCacheLoadStarted_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreStarted_1_0;
import com.torronix.scan.eventmodel.BuildSrcBuildStarted_1_1;
import com.torronix.scan.eventmodel.java.JavaToolchain_1_0;
import com.torronix.scan.eventmodel.java.JavaToolchainUsage_1_0;
import com.torronix.scan.eventmodel.TaskInputsFilePropertyRoot_1_0;
import com.torronix.scan.eventmodel.TaskInputsValueProperties_1_0;
import com.torronix.scan.eventmodel.UserLink_1_0;
import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.model.event.BuildId;
import com.torronix.scan.model.event.LoggingSettings;
import com.torronix.scan.model.event.OperationStartedEvent;
import com.torronix.scan.eventmodel.DeprecatedUsage_1_1;
import com.torronix.scan.model.event.ProjectEvent;
import com.torronix.scan.model.event.TaskEvent;
import com.torronix.scan.model.event.TaskFinishedEvent2;
import com.torronix.scan.model.event.TestStartedEvent;
import com.torronix.scan.model.event.Type;
import com.torronix.scan.model.events.AttributesRoots;
import com.torronix.scan.eventmodel.DeprecatedUsage_1_0;

import com.torronix.scan.eventmodel.pts.TestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.pts.TestSelectionStarted_1_1;
import com.torronix.scan.eventmodel.test.TestExecutorAssigned_1_0;
import com.torronix.scan.eventmodel.test.TestExecutorReleased_1_0;
import com.torronix.scan.eventmodel.test.TestTaskConfiguration_1_0;
import com.torronix.scan.eventmodel.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.testdistribution.TestDiscoveryFinished_1_0;
import com.torronix.scan.eventmodel.testdistribution.TestDiscoveryStarted_1_0;
import com.torronix.scan.eventmodel.testdistribution.TestDistributionConfiguration_1_0;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Because the constants are enum singletons, each one's data-class binding is fixed in the source,
 * while the descriptor is the only part that can change at run time. The static block uses
 * EventDataHolder::getDataClass as its key extractor on these constants, which means this enum is
 * also an EventDataHolder as well as an EventType over EventCategory.
 */
public enum VersionedEventType implements EventType<EventCategory> {

    /**
     * Declaration order matters to the language: it fixes ordinal() and the order values()
     * returns, so ANDROID_PLUGIN_APPLIED_1_0 has ordinal 0 and BASIC_MEMORY_STATS_1_0 has ordinal
     * 1. Inserting, removing or reordering a constant shifts the ordinal of every constant after
     * it. The static block also walks values() in this same order when it builds the index.
     */
    ANDROID_PLUGIN_APPLIED_1_0(AndroidPluginApplied_1_0.class),
    BASIC_MEMORY_STATS_1_0(BasicMemoryStats_1_0.class),
    BUILD_AGENT_1_0(BuildAgent_1_0.class),
    BUILD_FINISHED_1_0(BuildFinished_1_0.class),
    BUILD_MODES_1_0(BuildModes_1_0.class),
    BUILD_REQUESTED_TASKS_1_0(BuildRequestedTasks_1_0.class),
    BUILD_STARTED_1_0(BuildStarted_1_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_1_0(ConfigurationResolutionFinished_1_0.class),
    CONFIGURATION_RESOLUTION_STARTED_1_0(ConfigurationResolutionStarted_1_0.class),
    DAEMON_STATE_1_0(DaemonState_1_0.class),
    DAEMON_UNHEALTHY_1_0(DaemonUnhealthy_1_0.class),
    GRADLE_LOADED_1_0(GradleLoaded_1_0.class),
    HARDWARE_1_0(Hardware_1_0.class),
    JVM_ARGS_1_0(JvmArgs_1_0.class),
    JVM_1_0(Jvm_1_0.class),
    LOCALITY_1_0(Locality_1_0.class),
    OS_1_0(Os_1_0.class),
    OUTPUT_LOG_EVENT_1_0(OutputLogEvent_1_0.class),
    OUTPUT_STYLED_TEXT_EVENT_1_0(OutputStyledTextEvent_1_0.class),
    PLUGIN_APPLIED_1_0(PluginApplied_1_0.class),
    PROJECT_EVALUATION_FINISHED_1_0(ProjectEvaluationFinished_1_0.class),
    PROJECT_EVALUATION_STARTED_1_0(ProjectEvaluationStarted_1_0.class),
    PROJECT_STRUCTURE_1_0(ProjectStructure_1_0.class),
    PROJECTS_EVALUATED_1_0(ProjectsEvaluated_1_0.class),
    PROJECTS_LOADED_1_0(ProjectsLoaded_1_0.class),
    SETTINGS_EVALUATED_1_0(SettingsEvaluated_1_0.class),
    TASK_FINISHED_1_0(TaskFinished_1_0.class),
    // No data model for this type in the files.
    TASK_STARTED_1_0(null),
    TEST_FINISHED_1_0(TaskFinishedEvent2.class),
    TEST_OUTPUT_1_0(TestOutput_1_0.class),
    TEST_STARTED_1_0(TestStarted_1_0.class),
    /**
     * Versions of one event are not grouped together: TASK_FINISHED runs from 1_0 above to 1_8
     * near the end of the list, interleaved with unrelated events. Each version is its own
     * constant with its own data class, so fromDataClass(TaskFinished_1_1.class) yields
     * TASK_FINISHED_1_1 and never a neighbouring version. Code that wants a particular version
     * must name that constant.
     */
    TASK_FINISHED_1_1(TaskFinished_1_1.class),
    USER_LINK_1_0(UserLink_1_0.class),
    USER_NAMED_VALUE_1_0(UserNamedValue_1_0.class),
    USER_TAG_1_0(UserTag_1_0.class),
    BUILD_MODES_1_1(BuildModes_1_1.class),
    CONFIGURATION_RESOLUTION_DATA_1_0(ConfigurationResolutionData_1_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_2_0(ConfigurationResolutionFinished_2_0.class),
    TASK_FINISHED_1_2(TaskFinished_1_2.class),
    // No data model for this type in the files.
    TASK_STARTED_1_1(null),
    // No data model for this type in the files.
    TASK_STARTED_1_2(null),
    /**
     * TASK_STARTED_1_1 and TASK_STARTED_1_2 just above are null-bound. Like every null-bound
     * constant, they still occupy an ordinal and a descriptor slot, but they get no entry in
     * byDataClass.
     */
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0(NetworkDownloadActivityFinished_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0(NetworkDownloadActivityStarted_1_0.class),
    TASK_FINISHED_1_3(TaskFinished_1_3.class),
    BASIC_MEMORY_STATS_1_1(BasicMemoryStats_1_1.class),
    BUILD_CACHE_CONFIGURATION_1_0(BuildCacheConfiguration_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1(NetworkDownloadActivityFinished_1_1.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1(NetworkDownloadActivityStarted_1_1.class),
    RESOLVED_REQUESTED_TASKS_1_0(ResolvedRequestedTasks_1_0.class),
    SCOPE_IDS_1_0(ScopeIds_1_0.class),
    TASK_FINISHED_1_4(TaskFinished_1_4.class),
    // No data model for this type in the files.
    TASK_INPUTS_SUMMARY_1_0(null),
    TASK_STARTED_1_3(TestStartedEvent.class),
    BUILD_CACHE_PACK_FINISHED_1_0(BuildCachePackFinished_1_0.class),
    /**
     * Pack, unpack, remote load and remote store events each come here as a started and finished
     * pair. Later lines add 1_1 versions of the four finished events and 2_0 versions of the four
     * started ones, each bound to a separate class and therefore filed under a separate key in
     * byDataClass.
     */
    BUILD_CACHE_PACK_STARTED_1_0(BuildCachePackStarted_1_0.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0(BuildCacheRemoteLoadFinished_1_0.class),
    BUILD_CACHE_REMOTE_LOAD_STARTED_1_0(BuildCacheRemoteLoadStarted_1_0.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_0(BuildCacheRemoteStoreFinished_1_0.class),
    BUILD_CACHE_REMOTE_STORE_STARTED_1_0(BuildCacheRemoteStoreStarted_1_0.class),
    BUILD_CACHE_UNPACK_FINISHED_1_0(BuildCacheUnpackFinished_1_0.class),
    BUILD_CACHE_UNPACK_STARTED_1_0(BuildCacheUnpackStarted_1_0.class),
    FILE_REF_ROOTS_1_0(FileRefRoots_1_0.class),
    PLUGIN_APPLICATION_FINISHED_1_0(PluginApplicationFinished_1_0.class),
    PLUGIN_APPLICATION_STARTED_1_0(PluginApplicationStarted_1_0.class),
    PROJECT_STRUCTURE_1_1(ProjectStructure_1_1.class),
    SCRIPT_APPLICATION_FINISHED_1_0(ScriptApplicationFinished_1_0.class),
    SCRIPT_APPLICATION_STARTED_1_0(ScriptApplicationStarted_1_0.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_0(TaskGraphCalculationFinished_1_0.class),
    TASK_GRAPH_CALCULATION_STARTED_1_0(TaskGraphCalculationStarted_1_0.class),
    DAEMON_STATE_1_1(DaemonState_1_1.class),
    ENCODING_1_0(Encoding_1_0.class),
    PROJECT_STRUCTURE_1_2(ProjectStructure_1_2.class),
    CONFIGURATION_RESOLUTION_STARTED_1_1(ConfigurationResolutionStarted_1_1.class),
    PROJECT_EVALUATION_FINISHED_1_1(ProjectEvaluationFinished_1_1.class),
    PROJECT_EVALUATION_STARTED_1_1(ProjectEvaluationStarted_1_1.class),
    TASK_STARTED_1_4(OperationStartedEvent.class),
    TASK_FINISHED_1_5(TaskFinished_1_5.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_1(TaskGraphCalculationFinished_1_1.class),
    TASK_GRAPH_CALCULATION_STARTED_1_1(TaskGraphCalculationStarted_1_1.class),
    EVALUATE_SETTINGS_FINISHED_1_0(EvaluateSettingsFinished_1_0.class),
    EVALUATE_SETTINGS_STARTED_1_0(EvaluateSettingsStarted_1_0.class),
    LOAD_BUILD_FINISHED_1_0(LoadBuildFinished_1_0.class),
    LOAD_BUILD_STARTED_1_0(LoadBuildStarted_1_0.class),
    LOAD_PROJECTS_FINISHED_1_0(LoadProjectsFinished_1_0.class),
    LOAD_PROJECTS_STARTED_1_0(LoadProjectsStarted_1_0.class),
    OUTPUT_LOG_EVENT_1_1(OutputLogEvent_1_1.class),
    OUTPUT_STYLED_TEXT_EVENT_1_1(OutputStyledTextEvent_1_1.class),
    BUILD_CACHE_PACK_FINISHED_1_1(BuildCachePackFinished_1_1.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1(BuildCacheRemoteLoadFinished_1_1.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_1(BuildCacheRemoteStoreFinished_1_1.class),
    BUILD_CACHE_UNPACK_FINISHED_1_1(BuildCacheUnpackFinished_1_1.class),
    BUILD_FINISHED_1_1(BuildFinished_1_1.class),
    BUILD_SRC_BUILD_FINISHED_1_0(BuildSrcBuildFinished_1_0.class),
    BUILD_SRC_BUILD_STARTED_1_0(BuildSrcBuildStarted_1_0.class),
    CONFIGURATION_RESOLUTION_DATA_1_1(ConfigurationResolutionData_1_1.class),
    EXCEPTION_DATA_1_0(ExceptionData_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2(NetworkDownloadActivityFinished_1_2.class),
    OUTPUT_LOG_EVENT_1_2(OutputLogEvent_1_2.class),
    PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0(ProjectAfterEvaluateExecutionFinished_1_0.class),
    PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0(ProjectAfterEvaluateExecutionStarted_1_0.class),
    PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0(ProjectBeforeEvaluateExecutionFinished_1_0.class),
    PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0(ProjectBeforeEvaluateExecutionStarted_1_0.class),
    PROJECT_EVALUATION_FINISHED_1_2(ProjectEvaluationFinished_1_2.class),
    PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0(ProjectsEvaluatedExecutionFinished_1_0.class),
    PROJECTS_EVALUATED_EXECUTION_STARTED_1_0(ProjectsEvaluatedExecutionStarted_1_0.class),
    PROJECTS_LOADED_EXECUTION_FINISHED_1_0(ProjectsLoadedExecutionFinished_1_0.class),
    PROJECTS_LOADED_EXECUTION_STARTED_1_0(ProjectsLoadedExecutionStarted_1_0.class),
    TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0(TaskGraphWhenReadyExecutionFinished_1_0.class),
    TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0(TaskGraphWhenReadyExecutionStarted_1_0.class),
    // No data model for this type in the files.
    TASK_REALIZATION_FINISHED_1_0(TaskRealizationFinished_1_0.class),
    // No data model for this type in the files.
    TASK_REALIZATION_STARTED_1_0(null),
    // No data model for this type in the files.
    TASK_REGISTRATION_FINISHED_1_0(null),
    // No data model for this type in the files.
    TASK_REGISTRATION_STARTED_1_0(null),
    TEST_FINISHED_1_1(TestFinished_1_1.class),
    CONFIGURATION_RESOLUTION_DATA_1_2(ConfigurationResolutionData_1_2.class),
    CONFIGURATION_RESOLUTION_STARTED_1_2(ConfigurationResolutionStarted_1_2.class),
    DEPRECATED_USAGE_TRACE_DATA_1_0(DeprecatedUsageTraceData_1_0.class),
    DEPRECATED_USAGE_1_0(DeprecatedUsage_1_0.class),
    DEPRECATION_NOTICE_1_0(DeprecationNotice_1_0.class),
    EXCEPTION_DATA_1_1(ExceptionData_1_1.class),
    LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0(LifecycleListenerExecutionFinished_1_0.class),
    LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0(LifecycleListenerExecutionStarted_1_0.class),
    LOAD_BUILD_STARTED_1_1(LoadBuildStarted_1_1.class),
    REPOSITORY_1_0(Repository_1_0.class),
    SCRIPT_COMPILATION_FINISHED_1_0(ScriptCompilationFinished_1_0.class),
    SCRIPT_COMPILATION_STARTED_1_0(ScriptCompilationStarted_1_0.class),
    TASK_FINISHED_1_6(TaskFinished_1_6.class),
    TASK_INPUTS_FILE_PROPERTY_ROOT_1_0(TaskInputsFilePropertyRoot_1_0.class),
    TASK_INPUTS_FILE_PROPERTY_1_0(TaskInputsFileProperty_1_0.class),
    TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0(TaskInputsFileSnapshotSetting_1_0.class),
    TASK_INPUTS_IMPLEMENTATION_1_0(TaskInputsImplementation_1_0.class),
    TASK_INPUTS_PROPERTY_NAMES_1_0(TaskInputsPropertyNames_1_0.class),
    // No data model for this type in the files.
    TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0(null),
    // No data model for this type in the files.
    TASK_INPUTS_SNAPSHOTTING_STARTED_1_0(null),
    TASK_INPUTS_VALUE_PROPERTIES_1_0(TaskInputsValueProperties_1_0.class),
    TASK_STARTED_1_5(ProjectEvent.class),
    COLLECTION_CALLBACK_DATA_1_0(CollectionCallbackData_1_0.class),
    DEPRECATED_USAGE_TRACE_DATA_1_1(DeprecatedUsageTraceData_1_1.class),
    DEPRECATED_USAGE_1_1(DeprecatedUsage_1_1.class),
    ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0(AnnotationProcessorExecutionData_1_0.class),
    ANNOTATION_PROCESSOR_1_0(Type.class),
    CONFIGURATION_RESOLUTION_DATA_1_3(ConfigurationResolutionData_1_3.class),
    CONFIGURATION_RESOLUTION_STARTED_1_3(ConfigurationResolutionStarted_1_3.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2(NetworkDownloadActivityStarted_1_2.class),
    TASK_ACTION_FINISHED_1_0(BuildId.class),
    TASK_ACTION_STARTED_1_0(TaskActionStarted_1_0.class),
    CONFIGURATION_RESOLUTION_DATA_2_0(ConfigurationResolutionData_2_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_3_0(ConfigurationResolutionFinished_3_0.class),
    PLANNED_TASK_1_0(TaskEvent.class),
    DEPRECATION_NOTICE_1_1(DeprecationNotice_1_1.class),
    BUILD_SCAN_UPLOAD_SETTINGS_1_0(BuildScanUploadSettings_1_0.class),
    CONFIGURATION_CACHE_SETTINGS_1_0(ConfigurationCacheSettings_1_0.class),
    FILE_SYSTEM_WATCHING_SETTINGS_1_0(FileSystemWatchingSettings_1_0.class),
    USER_CAPTURE_SETTINGS_1_0(LoggingSettings.class),
    TASK_INPUTS_FILE_PROPERTY_1_1(AttributesRoots.class),
    // No data model for these types in the files.
    PTS_TASK_SELECTION_STARTED_1_0(null),
    /**
     * Null-bound constants such as this one return null from getDataClass and are dropped by the
     * filter in the static block, so fromDataClass can never return them. They are still real
     * constants, reachable by name, through values() and through valueOf, and they still take part
     * in descriptor handling.
     */
    PTS_TASK_SELECTION_FINISHED_1_0(null),
    PTS_NOT_SELECTED_TEST_1_0(null),
    PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0(null),
    TEST_STARTED_1_1(null),
    CONFIGURATION_CACHE_STORE_STARTED_1_0(ConfigurationCacheStoreStarted_1_0.class),
    CONFIGURATION_CACHE_STORE_FINISHED_1_0(null),
    CONFIGURATION_CACHE_LOAD_STARTED_1_0(ConfigurationCacheLoadStarted_1_0.class),
    CONFIGURATION_CACHE_LOAD_FINISHED_1_0(null),
    /**
     * BUILD_MODES_1_0 and BUILD_MODES_1_1 carry classes, while this version is null-bound. As a
     * result, the newest BuildModes class that fromDataClass can resolve is BuildModes_1_1.
     */
    BUILD_MODES_1_2(null),
    BUILD_CACHE_CONFIGURATION_1_1(BuildCacheConfiguration_1_1.class),
    JAVA_TOOLCHAIN_1_0(JavaToolchain_1_0.class),
    JAVA_TOOLCHAIN_USAGE_1_0(JavaToolchainUsage_1_0.class),
    TASK_FINISHED_1_7(null),
    TASK_GRAPH_CALCULATION_FINISHED_1_2(TaskGraphCalculationFinished_1_2.class),
    BUILD_IDENTIFIED_1_0(null),
    TEST_STARTED_1_2(null),
    CONFIGURATION_RESOLUTION_FINISHED_4_0(null),
    TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0(null),
    TASK_IDENTITY_1_0(null),
    PLANNED_TRANSFORM_STEP_IDENTITY_1_0(null),
    PLANNED_NODE_1_0(PlannedNode_1_0.class),
    PLANNED_TRANSFORM_STEP_STARTED_1_0(PlannedTransformStepStarted_1_0.class),
    PLANNED_TRANSFORM_STEP_FINISHED_1_0(null),
    TASK_REGISTRATION_SUMMARY_1_0(null),
    /**
     * These test-related constants take their classes from the test and testdistribution
     * sub-packages of the event model, but they live in the same index as the rest. The map key is
     * the Class object itself, so two classes with the same simple name in different packages
     * would not collide.
     */
    TEST_TASK_CONFIGURATION_1_0(TestTaskConfiguration_1_0.class),
    TEST_DISCOVERY_STARTED_1_0(TestDiscoveryStarted_1_0.class),
    TEST_DISCOVERY_FINISHED_1_0(TestDiscoveryFinished_1_0.class),
    TEST_DISTRIBUTION_CONFIGURATION_1_0(TestDistributionConfiguration_1_0.class),
    TEST_EXECUTOR_ASSIGNED_1_0(TestExecutorAssigned_1_0.class),
    TEST_EXECUTOR_RELEASED_1_0(TestExecutorReleased_1_0.class),
    TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(null),
    TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0(null),
    TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(null),
    TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0(null),
    REMOTE_TEST_EXECUTORS_REQUESTED_1_0(RemoteTestExecutorsRequested_1_0.class),
    /**
     * TestStarted_1_3 is bound here, while TEST_STARTED_1_1 and TEST_STARTED_1_2 are null-bound
     * and TEST_STARTED_1_0 holds TestStarted_1_0. For this event, fromDataClass can therefore
     * resolve only the 1_0 and 1_3 versions.
     */
    TEST_STARTED_1_3(TestStarted_1_3.class),
    // The types that follow TEST_STARTED_1_3, in the order of the format; those without a data
    // model in the build yet stand as placeholders.
    PTS_TASK_SELECTION_STARTED_1_1(TestSelectionStarted_1_1.class),
    END_OF_BUILD_STARTED_1_0(null),
    /**
     * PLANNED_TRANSFORM_STEP_FINISHED_1_0 is null-bound, so PlannedTransformStepFinished_1_1 is
     * the only class for this event that fromDataClass resolves. The started side stays at
     * PlannedTransformStepStarted_1_0.
     */
    PLANNED_TRANSFORM_STEP_FINISHED_1_1(PlannedTransformStepFinished_1_1.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_2(null),
    TEST_SELECTION_FINISHED_1_1(TestSelectionFinished_1_1.class),
    ISOLATED_PROJECTS_SETTINGS_1_0(null),
    TRANSFORM_IDENTIFICATION_1_0(null),
    /**
     * TRANSFORM_EXECUTION_FINISHED_1_0 is null-bound, while TRANSFORM_EXECUTION_FINISHED_1_1
     * further down carries TransformExecutionFinished_1_1. The request, started, action started,
     * action finished and skipped events of this group each have a single bound version.
     */
    TRANSFORM_EXECUTION_REQUEST_1_0(TransformExecutionRequest_1_0.class),
    TRANSFORM_EXECUTION_STARTED_1_0(TransformExecutionStarted_1_0.class),
    TRANSFORM_EXECUTION_FINISHED_1_0(null),
    TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0(null),
    TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0(null),
    TRANSFORM_ACTION_STARTED_1_0(TransformActionStarted_1_0.class),
    TRANSFORM_ACTION_FINISHED_1_0(TransformActionFinished_1_0.class),
    /**
     * Major version 2_0 of the four started events coexists with the 1_0 constants higher up.
     * BuildCachePackStarted_1_0.class resolves to BUILD_CACHE_PACK_STARTED_1_0 and
     * BuildCachePackStarted_2_0.class resolves to this constant, because the index keys on the
     * exact class.
     */
    BUILD_CACHE_PACK_STARTED_2_0(BuildCachePackStarted_2_0.class),
    BUILD_CACHE_UNPACK_STARTED_2_0(BuildCacheUnpackStarted_2_0.class),
    BUILD_CACHE_REMOTE_LOAD_STARTED_2_0(BuildCacheRemoteLoadStarted_2_0.class),
    BUILD_CACHE_REMOTE_STORE_STARTED_2_0(BuildCacheRemoteStoreStarted_2_0.class),
    /**
     * The local cache load and store pairs appear only in version 1_0, each bound to its own
     * class.
     */
    BUILD_CACHE_LOCAL_LOAD_STARTED_1_0(BuildCacheLocalLoadStarted_1_0.class),
    BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0(BuildCacheLocalLoadFinished_1_0.class),
    BUILD_CACHE_LOCAL_STORE_STARTED_1_0(BuildCacheLocalStoreStarted_1_0.class),
    BUILD_CACHE_LOCAL_STORE_FINISHED_1_0(BuildCacheLocalStoreFinished_1_0.class),
    BUILD_CACHE_REMOTE_DISABLED_1_0(BuildCacheRemoteDisabled_1_0.class),
    /**
     * TASK_FINISHED_1_7 above is null-bound, so the bound task-finished versions run from 1_0 to
     * 1_6 and then jump to this 1_8. fromDataClass(TaskFinished_1_8.class) returns this constant.
     */
    TASK_FINISHED_1_8(TaskFinished_1_8.class),
    TRANSFORM_EXECUTION_FINISHED_1_1(TransformExecutionFinished_1_1.class),
    TRANSFORM_EXECUTION_SKIPPED_1_0(TransformExecutionSkipped_1_0.class),
    EXECUTION_PHASE_STARTED_1_0(null),
    /**
     * The configuration cache store and load finished events are null-bound at 1_0 and bound here
     * at 1_1, while their started events stay at 1_0.
     */
    CONFIGURATION_CACHE_STORE_FINISHED_1_1(ConfigurationCacheStoreFinished_1_1.class),
    CONFIGURATION_CACHE_LOAD_FINISHED_1_1(ConfigurationCacheLoadFinished_1_1.class),
    RESOURCE_USAGE_1_0(null),
    USER_CAPTURE_SETTINGS_1_1(null),
    CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0(ConfigurationCacheCheckFingerprintFinished_1_0.class),
    /**
     * RESOURCE_USAGE_1_0 a few lines up is null-bound, so ResourceUsage_2_0 is the only
     * resource-usage class in the index.
     */
    RESOURCE_USAGE_2_0(ResourceUsage_2_0.class),
    /**
     * Remote store finished has bound versions 1_0, 1_1 and this 1_3, with 1_2 null-bound; each
     * bound version resolves only to its own constant.
     */
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_3(BuildCacheRemoteStoreFinished_1_3.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_3(null),
    CONFIGURATION_CACHE_CHECK_FINGERPRINT_STARTED_1_0(ConfigurationCacheCheckFingerprintStarted_1_0.class),
    /**
     * This constant and the null-bound constants near it (script application, configuration
     * resolution started, evaluate settings, plugin application and lifecycle listener) are newer
     * versions of events whose older versions carry classes. For example,
     * ProjectEvaluationStarted_1_1.class still resolves to PROJECT_EVALUATION_STARTED_1_1.
     */
    PROJECT_EVALUATION_STARTED_1_2(null),
    PROJECT_EVALUATION_FINISHED_1_3(null),
    SCRIPT_APPLICATION_STARTED_1_1(null),
    CONFIGURATION_RESOLUTION_STARTED_1_4(null),
    TASK_GRAPH_CALCULATION_STARTED_1_2(TaskGraphCalculationStarted_1_2.class),
    BUILD_SRC_BUILD_STARTED_1_1(BuildSrcBuildStarted_1_1.class),
    EVALUATE_SETTINGS_STARTED_1_1(null),
    PLUGIN_APPLICATION_STARTED_1_1(null),
    LIFECYCLE_LISTENER_EXECUTION_STARTED_1_1(null),
    TASK_STARTED_1_6(TaskStarted_1_6.class),
    /**
     * This is the last constant, so it has the highest ordinal, values().length - 1. A constant
     * added after it takes the next ordinal without shifting any existing one.
     */
    TASK_REALIZATION_STARTED_1_1(TaskRealizationStarted_1_1.class),
    /**
     * The semicolon closes the constant list and must stay after the last constant, since fields,
     * the static block and methods may only follow it. The trailing comma on the line above is
     * allowed by the language.
     */
    ;

    /**
     * Set once per constant by the constructor and never changed afterwards; it may be null. For
     * non-null values, it is both what getDataClass returns and the key under which the static
     * block files this constant in byDataClass.
     */
    private final Class<? extends EventData> dataClass;
    /**
     * Not set by the constructor, so it starts as null and stays so until setDescriptor is called.
     * Because an enum constant is a single instance, the value stored here is seen by every caller
     * that reaches this constant rather than being held per use.
     */
    private EventDescriptor<EventCategory> descriptor;

    /**
     * Index from data class back to its constant. Each data class may appear on only one constant:
     * Collectors.toMap throws IllegalStateException on a duplicate key, and since this runs during
     * class initialization, the first use of the enum would fail with ExceptionInInitializerError.
     * Adding a constant that reuses an existing data class therefore breaks the whole type, not
     * just that entry. Constants without a data class (null) are left out of the index.
     */
    private static final Map<? extends Class<? extends EventData>, VersionedEventType> byDataClass;

    static {
        // Enum constants are created before any later static code runs, so values() already holds
        // every constant here, each with its dataClass set. register runs before byDataClass is
        // assigned, so anything it triggers that reached fromDataClass would find the field still
        // null and throw NullPointerException. The index is then built by dropping null-bound
        // constants, keying each remaining one by getDataClass() and mapping it to itself, and
        // wrapping the result so that put or remove throws UnsupportedOperationException.
        EventDescriptor.register(VersionedEventType.class, EventCategory.class, BuildToolType.GRADLE);

        // immutable index of the constants by their event data class
        byDataClass =
            Collections.unmodifiableMap(
                Arrays.stream(VersionedEventType.values()).filter(type -> type.dataClass != null).collect(Collectors.toMap(EventDataHolder::getDataClass, type -> type))
            );
    }

    <T extends EventData> VersionedEventType(Class<T> dataClass) {
        // Runs once per constant during class initialization, in declaration order, and only
        // stores the class. A Java enum constructor may not read non-constant static fields such
        // as byDataClass, which is why the index is filled in the static block instead. The type
        // parameter T only bounds the argument to an EventData subtype; null also passes, which is
        // how the placeholder constants are declared.
        this.dataClass = dataClass;
    }

    /**
     * Returns whatever setDescriptor stored last, or null if it was never called for this
     * constant.
     */
    @Override
    public EventDescriptor<EventCategory> getDescriptor() {
        return descriptor;
    }

    /**
     * Overwrites any earlier descriptor without a check, so the last call wins. Nothing here ties
     * the descriptor to this constant's dataClass or rejects null.
     */
    @Override
    public void setDescriptor(EventDescriptor<EventCategory> descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * The same value used as this constant's key in byDataClass, so fromDataClass(getDataClass())
     * returns this constant. Null for a type whose data class is not in the build.
     */
    @Override
    public Class<? extends EventData> getDataClass() {
        return dataClass;
    }

    /**
     * Resolves by exact Class equality through byDataClass. fromDataClass(TaskFinished_1_3.class)
     * returns TASK_FINISHED_1_3, while a class bound to no constant, or a subclass of a bound
     * class, yields null, and null-bound constants are never returned. Calling this method from
     * outside triggers class initialization first, so byDataClass is already assigned by the time
     * the lookup runs.
     */
    public static VersionedEventType fromDataClass(Class<? extends EventData> dataClass) {
        // A missing key gives null rather than an exception, so callers must check the result
        // before using it as a constant.
        return byDataClass.get(dataClass);
    }

}
