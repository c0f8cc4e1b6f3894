/*
 * Ties each of 243 event data classes to one enum constant, so that an event's class can be turned
 * into its type and each type can carry a schema descriptor. Each constant stores its event class
 * when it is constructed. When EventType initializes, all constants are created first, then the
 * static block registers the enum with DescriptorRegistry for the GRADLE agent type, and then the
 * class-to-constant map is built from values(). The descriptor field is the only state that
 * changes after construction, and it is set through setDescriptor rather than the constructor.
 * fromEventClass is the reverse lookup from a class to its constant.
 */
package com.torronix.scan.agent.serialization.scan.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.AndroidPluginApplied_1_0;
import com.torronix.scan.eventmodel.gradle.AnnotationProcessorExecutionData_1_0;
import com.torronix.scan.eventmodel.gradle.AnnotationProcessor_1_0;
import com.torronix.scan.eventmodel.gradle.BasicMemoryStats_1_0;
import com.torronix.scan.eventmodel.gradle.BasicMemoryStats_1_1;
import com.torronix.scan.eventmodel.gradle.BuildAgent_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheConfiguration_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalLoadFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalLoadStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalStoreFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheLocalStoreStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCachePackFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCachePackFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCachePackStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCachePackStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteDisabled_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteFallback_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadFinished_1_2;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_2;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_3;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_4;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildIdentified_1_0;
import com.torronix.scan.eventmodel.gradle.BuildModes_1_0;
import com.torronix.scan.eventmodel.gradle.BuildModes_1_1;
import com.torronix.scan.eventmodel.gradle.BuildModes_1_2;
import com.torronix.scan.eventmodel.gradle.BuildRequestedTasks_1_0;
import com.torronix.scan.eventmodel.gradle.BuildScanUploadSettings_1_0;
import com.torronix.scan.eventmodel.gradle.BuildSrcBuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.BuildSrcBuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.BuildSrcBuildStarted_1_1;
import com.torronix.scan.eventmodel.gradle.BuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheCheckFingerprintFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheCheckFingerprintStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheSettings_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_2;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionData_2_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_2_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_3_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionFinished_4_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_2;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_3;
import com.torronix.scan.eventmodel.gradle.ConfigurationResolutionStarted_1_4;
import com.torronix.scan.eventmodel.gradle.DaemonState_1_0;
import com.torronix.scan.eventmodel.gradle.DaemonState_1_1;
import com.torronix.scan.eventmodel.gradle.DaemonUnhealthy_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsageTraceData_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsage_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsage_1_1;
import com.torronix.scan.eventmodel.gradle.DeprecationNotice_1_0;
import com.torronix.scan.eventmodel.gradle.DeprecationNotice_1_1;
import com.torronix.scan.eventmodel.gradle.Encoding_1_0;
import com.torronix.scan.eventmodel.gradle.EndOfBuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.EvaluateSettingsFinished_1_0;
import com.torronix.scan.eventmodel.gradle.EvaluateSettingsStarted_1_0;
import com.torronix.scan.eventmodel.gradle.EvaluateSettingsStarted_1_1;
import com.torronix.scan.eventmodel.gradle.ExceptionData_1_0;
import com.torronix.scan.eventmodel.gradle.ExceptionData_1_1;
import com.torronix.scan.eventmodel.gradle.ExecutionPhaseStarted_1_0;
import com.torronix.scan.eventmodel.gradle.FileRefRoots_1_0;
import com.torronix.scan.eventmodel.gradle.FileSystemWatchingSettings_1_0;
import com.torronix.scan.eventmodel.gradle.GradleLoaded_1_0;
import com.torronix.scan.eventmodel.gradle.Hardware_1_0;
import com.torronix.scan.eventmodel.gradle.IsolatedProjectsSettings_1_0;
import com.torronix.scan.eventmodel.gradle.JvmArgs_1_0;
import com.torronix.scan.eventmodel.gradle.Jvm_1_0;
import com.torronix.scan.eventmodel.gradle.LifecycleListenerExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LifecycleListenerExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.LifecycleListenerExecutionStarted_1_1;
import com.torronix.scan.eventmodel.gradle.LoadBuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LoadBuildStarted_1_0;
import com.torronix.scan.eventmodel.gradle.LoadBuildStarted_1_1;
import com.torronix.scan.eventmodel.gradle.LoadProjectsFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LoadProjectsStarted_1_0;
import com.torronix.scan.eventmodel.gradle.Locality_1_0;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_0;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_1;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_2;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityFinished_1_3;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityStarted_1_0;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityStarted_1_1;
import com.torronix.scan.eventmodel.gradle.NetworkDownloadActivityStarted_1_2;
import com.torronix.scan.eventmodel.gradle.Os_1_0;
import com.torronix.scan.eventmodel.gradle.OutputLogEvent_1_0;
import com.torronix.scan.eventmodel.gradle.OutputLogEvent_1_1;
import com.torronix.scan.eventmodel.gradle.OutputLogEvent_1_2;
import com.torronix.scan.eventmodel.gradle.OutputStyledTextEvent_1_0;
import com.torronix.scan.eventmodel.gradle.OutputStyledTextEvent_1_1;
import com.torronix.scan.eventmodel.gradle.PlannedNode_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTask_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepFinished_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepFinished_1_1;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepIdentity_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTransformStepStarted_1_0;
import com.torronix.scan.eventmodel.gradle.PluginApplicationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.PluginApplicationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.PluginApplicationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.PluginApplied_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_2;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_3;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationStarted_1_2;
import com.torronix.scan.eventmodel.gradle.ProjectStructure_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectStructure_1_1;
import com.torronix.scan.eventmodel.gradle.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluated_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoaded_1_0;
import com.torronix.scan.eventmodel.gradle.Repository_1_0;
import com.torronix.scan.eventmodel.gradle.ResolvedRequestedTasks_1_0;
import com.torronix.scan.eventmodel.gradle.ResourceUsage_1_0;
import com.torronix.scan.eventmodel.gradle.ResourceUsage_2_0;
import com.torronix.scan.eventmodel.gradle.ScopeIds_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptApplicationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.ScriptCompilationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptCompilationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.SettingsEvaluated_1_0;
import com.torronix.scan.eventmodel.gradle.TaskActionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskActionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_2;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_3;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_4;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_5;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_6;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_7;
import com.torronix.scan.eventmodel.gradle.TaskFinished_1_8;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationFinished_1_2;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationStarted_1_2;
import com.torronix.scan.eventmodel.gradle.TaskGraphWhenReadyExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphWhenReadyExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskIdentity_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsFilePropertyRoot_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsFileProperty_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsFileProperty_1_1;
import com.torronix.scan.eventmodel.gradle.TaskInputsFileSnapshotSetting_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsImplementation_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsPropertyNames_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSnapshottingFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSnapshottingFinished_2_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSnapshottingStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsSummary_1_0;
import com.torronix.scan.eventmodel.gradle.TaskInputsValueProperties_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRealizationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRealizationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRealizationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.TaskRegistrationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRegistrationStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskRegistrationSummary_1_0;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_1;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_2;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_3;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_4;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_5;
import com.torronix.scan.eventmodel.gradle.TaskStarted_1_6;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TestOutput_1_0;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_1;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_2;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_3;
import com.torronix.scan.eventmodel.gradle.TransformActionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformActionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionInputsSnapshottingStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionRequest_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionSkipped_1_0;
import com.torronix.scan.eventmodel.gradle.TransformExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.TransformIdentification_1_0;
import com.torronix.scan.eventmodel.gradle.UserCaptureSettings_1_0;
import com.torronix.scan.eventmodel.gradle.UserCaptureSettings_1_1;
import com.torronix.scan.eventmodel.gradle.UserLink_1_0;
import com.torronix.scan.eventmodel.gradle.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.gradle.UserTag_1_0;
import com.torronix.scan.eventmodel.gradle.java.JavaToolchainUsage_1_0;
import com.torronix.scan.eventmodel.gradle.java.JavaToolchain_1_0;
import com.torronix.scan.eventmodel.gradle.pts.NotSelectedTestDurationEstimate_1_0;
import com.torronix.scan.eventmodel.gradle.pts.NotSelectedTest_1_0;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.pts.TestSelectionStarted_1_1;
import com.torronix.scan.eventmodel.gradle.servercallback.BuildAgentCheckInFinished_1_0;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssigned_1_0;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorReleased_1_0;
import com.torronix.scan.eventmodel.gradle.test.TestTaskConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.RemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDiscoveryStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestDistributionConfiguration_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchStarted_1_0;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Implementing DescriptorHolder<EventSchema> gives each constant a descriptor getter and setter
 * typed to EventSchema. Through getEventDataClass, each constant also acts as an EventClassSource,
 * which the map builder further down relies on through the method reference
 * EventClassSource::getEventDataClass.
 */
public enum EventType implements DescriptorHolder<EventSchema> {

    /**
     * The constants from here down to TEST_STARTED_1_0 run in rough alphabetical order. After
     * that, later versions and new event families are added without sorting, so TASK_FINISHED_1_1
     * comes straight after TEST_STARTED_1_0. Because ordinal() and values() follow declaration
     * order, moving or inserting a constant shifts the ordinal of every constant after it.
     */
    ANDROID_PLUGIN_APPLIED_1_0(AndroidPluginApplied_1_0.class),
    BASIC_MEMORY_STATS_1_0(BasicMemoryStats_1_0.class),
    BUILD_AGENT_1_0(BuildAgent_1_0.class),
    /**
     * BUILD_FINISHED_1_1 appears much further down, and this 1_0 entry stays alongside it. Each
     * version is its own class and its own constant, so events of either class still resolve
     * through fromEventClass.
     */
    BUILD_FINISHED_1_0(BuildFinished_1_0.class),
    BUILD_MODES_1_0(BuildModes_1_0.class),
    BUILD_REQUESTED_TASKS_1_0(BuildRequestedTasks_1_0.class),
    BUILD_STARTED_1_0(BuildStarted_1_0.class),
    /**
     * The later versions CONFIGURATION_RESOLUTION_FINISHED_2_0, 3_0 and 4_0 are separate constants
     * declared far below. All four stay listed side by side, and nothing in this enum links them
     * apart from the shared name stem.
     */
    CONFIGURATION_RESOLUTION_FINISHED_1_0(ConfigurationResolutionFinished_1_0.class),
    CONFIGURATION_RESOLUTION_STARTED_1_0(ConfigurationResolutionStarted_1_0.class),
    /**
     * DAEMON_STATE_1_1 is declared later on. Like every versioned pair here, the two constants
     * share nothing but their name prefix, and each keys its own class in typesByEventClass.
     */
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
    /**
     * TASK_FINISHED has nine versions, 1_0 through 1_8, scattered across the list. To find all of
     * them you have to search by name, because their positions reflect when each was appended, not
     * how they relate.
     */
    TASK_FINISHED_1_0(TaskFinished_1_0.class),
    TASK_STARTED_1_0(TaskStarted_1_0.class),
    TEST_FINISHED_1_0(TestFinished_1_0.class),
    TEST_OUTPUT_1_0(TestOutput_1_0.class),
    TEST_STARTED_1_0(TestStarted_1_0.class),
    /**
     * This is the first constant placed after the alphabetical block. Every constant from here on
     * follows the order in which it was added, and it stays that way as long as new entries only
     * go at the end.
     */
    TASK_FINISHED_1_1(TaskFinished_1_1.class),
    USER_LINK_1_0(UserLink_1_0.class),
    USER_NAMED_VALUE_1_0(UserNamedValue_1_0.class),
    USER_TAG_1_0(UserTag_1_0.class),
    BUILD_MODES_1_1(BuildModes_1_1.class),
    CONFIGURATION_RESOLUTION_DATA_1_0(ConfigurationResolutionData_1_0.class),
    /**
     * The CONFIGURATION_RESOLUTION_FINISHED family has no 1_1 constant. It goes from 1_0 straight
     * to this 2_0. The enum treats a major-version step like any other entry: it is a new class
     * with a new constant.
     */
    CONFIGURATION_RESOLUTION_FINISHED_2_0(ConfigurationResolutionFinished_2_0.class),
    TASK_FINISHED_1_2(TaskFinished_1_2.class),
    TASK_STARTED_1_1(TaskStarted_1_1.class),
    TASK_STARTED_1_2(TaskStarted_1_2.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0(NetworkDownloadActivityFinished_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0(NetworkDownloadActivityStarted_1_0.class),
    TASK_FINISHED_1_3(TaskFinished_1_3.class),
    /**
     * BASIC_MEMORY_STATS_1_0 and this 1_1 both remain. A caller holding BasicMemoryStats_1_0.class
     * gets BASIC_MEMORY_STATS_1_0 back, never this newer constant.
     */
    BASIC_MEMORY_STATS_1_1(BasicMemoryStats_1_1.class),
    BUILD_CACHE_CONFIGURATION_1_0(BuildCacheConfiguration_1_0.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1(NetworkDownloadActivityFinished_1_1.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1(NetworkDownloadActivityStarted_1_1.class),
    RESOLVED_REQUESTED_TASKS_1_0(ResolvedRequestedTasks_1_0.class),
    SCOPE_IDS_1_0(ScopeIds_1_0.class),
    TASK_FINISHED_1_4(TaskFinished_1_4.class),
    TASK_INPUTS_SUMMARY_1_0(TaskInputsSummary_1_0.class),
    TASK_STARTED_1_3(TaskStarted_1_3.class),
    /**
     * BUILD_CACHE_PACK_STARTED jumps from this 1_0 to BUILD_CACHE_PACK_STARTED_2_0 near the end,
     * with no 1_x constant in between. The same applies to the UNPACK, REMOTE_LOAD and
     * REMOTE_STORE started constants declared just below.
     */
    BUILD_CACHE_PACK_FINISHED_1_0(BuildCachePackFinished_1_0.class),
    BUILD_CACHE_PACK_STARTED_1_0(BuildCachePackStarted_1_0.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0(BuildCacheRemoteLoadFinished_1_0.class),
    BUILD_CACHE_REMOTE_LOAD_STARTED_1_0(BuildCacheRemoteLoadStarted_1_0.class),
    /**
     * BUILD_CACHE_REMOTE_STORE_FINISHED reaches five versions, 1_0 to 1_4, and the last of them is
     * declared near the end of the list. Each one is a distinct key, so looking up
     * BuildCacheRemoteStoreFinished_1_2.class returns BUILD_CACHE_REMOTE_STORE_FINISHED_1_2 and no
     * other constant.
     */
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
    TASK_STARTED_1_4(TaskStarted_1_4.class),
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
    TASK_REALIZATION_FINISHED_1_0(TaskRealizationFinished_1_0.class),
    TASK_REALIZATION_STARTED_1_0(TaskRealizationStarted_1_0.class),
    TASK_REGISTRATION_FINISHED_1_0(TaskRegistrationFinished_1_0.class),
    TASK_REGISTRATION_STARTED_1_0(TaskRegistrationStarted_1_0.class),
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
    TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0(TaskInputsSnapshottingFinished_1_0.class),
    TASK_INPUTS_SNAPSHOTTING_STARTED_1_0(TaskInputsSnapshottingStarted_1_0.class),
    TASK_INPUTS_VALUE_PROPERTIES_1_0(TaskInputsValueProperties_1_0.class),
    TASK_STARTED_1_5(TaskStarted_1_5.class),
    COLLECTION_CALLBACK_DATA_1_0(CollectionCallbackData_1_0.class),
    DEPRECATED_USAGE_TRACE_DATA_1_1(DeprecatedUsageTraceData_1_1.class),
    DEPRECATED_USAGE_1_1(DeprecatedUsage_1_1.class),
    ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0(AnnotationProcessorExecutionData_1_0.class),
    ANNOTATION_PROCESSOR_1_0(AnnotationProcessor_1_0.class),
    CONFIGURATION_RESOLUTION_DATA_1_3(ConfigurationResolutionData_1_3.class),
    CONFIGURATION_RESOLUTION_STARTED_1_3(ConfigurationResolutionStarted_1_3.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2(NetworkDownloadActivityStarted_1_2.class),
    TASK_ACTION_FINISHED_1_0(TaskActionFinished_1_0.class),
    TASK_ACTION_STARTED_1_0(TaskActionStarted_1_0.class),
    /**
     * With this constant, CONFIGURATION_RESOLUTION_DATA reaches five versions: 1_0, 1_1, 1_2, 1_3
     * and 2_0. They are all distinct constants, and the 1_x ones stay listed.
     */
    CONFIGURATION_RESOLUTION_DATA_2_0(ConfigurationResolutionData_2_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_3_0(ConfigurationResolutionFinished_3_0.class),
    PLANNED_TASK_1_0(PlannedTask_1_0.class),
    DEPRECATION_NOTICE_1_1(DeprecationNotice_1_1.class),
    BUILD_SCAN_UPLOAD_SETTINGS_1_0(BuildScanUploadSettings_1_0.class),
    CONFIGURATION_CACHE_SETTINGS_1_0(ConfigurationCacheSettings_1_0.class),
    FILE_SYSTEM_WATCHING_SETTINGS_1_0(FileSystemWatchingSettings_1_0.class),
    USER_CAPTURE_SETTINGS_1_0(UserCaptureSettings_1_0.class),
    TASK_INPUTS_FILE_PROPERTY_1_1(TaskInputsFileProperty_1_1.class),
    /**
     * The PTS_ constants hold classes from the pts package, but the name does not spell out the
     * class. PTS_TASK_SELECTION_STARTED_1_0 holds TestSelectionStarted_1_0. Lookups in this enum
     * go by the stored class, so a constant name cannot be derived from a class name.
     */
    PTS_TASK_SELECTION_STARTED_1_0(TestSelectionStarted_1_0.class),
    PTS_TASK_SELECTION_FINISHED_1_0(TestSelectionFinished_1_0.class),
    PTS_NOT_SELECTED_TEST_1_0(NotSelectedTest_1_0.class),
    PTS_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0(NotSelectedTestDurationEstimate_1_0.class),
    TEST_STARTED_1_1(TestStarted_1_1.class),
    CONFIGURATION_CACHE_STORE_STARTED_1_0(ConfigurationCacheStoreStarted_1_0.class),
    CONFIGURATION_CACHE_STORE_FINISHED_1_0(ConfigurationCacheStoreFinished_1_0.class),
    CONFIGURATION_CACHE_LOAD_STARTED_1_0(ConfigurationCacheLoadStarted_1_0.class),
    CONFIGURATION_CACHE_LOAD_FINISHED_1_0(ConfigurationCacheLoadFinished_1_0.class),
    BUILD_MODES_1_2(BuildModes_1_2.class),
    BUILD_CACHE_CONFIGURATION_1_1(BuildCacheConfiguration_1_1.class),
    /**
     * JAVA_TOOLCHAIN and JAVA_TOOLCHAIN_USAGE take their classes from the java subpackage. Their
     * position among the gradle-package events shows that the enum mixes packages freely, since
     * every entry is keyed only by its Class object.
     */
    JAVA_TOOLCHAIN_1_0(JavaToolchain_1_0.class),
    JAVA_TOOLCHAIN_USAGE_1_0(JavaToolchainUsage_1_0.class),
    TASK_FINISHED_1_7(TaskFinished_1_7.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_2(TaskGraphCalculationFinished_1_2.class),
    BUILD_IDENTIFIED_1_0(BuildIdentified_1_0.class),
    TEST_STARTED_1_2(TestStarted_1_2.class),
    CONFIGURATION_RESOLUTION_FINISHED_4_0(ConfigurationResolutionFinished_4_0.class),
    TASK_INPUTS_SNAPSHOTTING_FINISHED_2_0(TaskInputsSnapshottingFinished_2_0.class),
    TASK_IDENTITY_1_0(TaskIdentity_1_0.class),
    PLANNED_TRANSFORM_STEP_IDENTITY_1_0(PlannedTransformStepIdentity_1_0.class),
    PLANNED_NODE_1_0(PlannedNode_1_0.class),
    PLANNED_TRANSFORM_STEP_STARTED_1_0(PlannedTransformStepStarted_1_0.class),
    PLANNED_TRANSFORM_STEP_FINISHED_1_0(PlannedTransformStepFinished_1_0.class),
    TASK_REGISTRATION_SUMMARY_1_0(TaskRegistrationSummary_1_0.class),
    /**
     * From here to REMOTE_TEST_EXECUTORS_REQUESTED_1_0, the classes come from the test and
     * testdistribution subpackages. They are registered and looked up exactly like the
     * gradle-package events.
     */
    TEST_TASK_CONFIGURATION_1_0(TestTaskConfiguration_1_0.class),
    TEST_DISCOVERY_STARTED_1_0(TestDiscoveryStarted_1_0.class),
    TEST_DISCOVERY_FINISHED_1_0(TestDiscoveryFinished_1_0.class),
    TEST_DISTRIBUTION_CONFIGURATION_1_0(TestDistributionConfiguration_1_0.class),
    TEST_EXECUTOR_ASSIGNED_1_0(TestExecutorAssigned_1_0.class),
    TEST_EXECUTOR_RELEASED_1_0(TestExecutorReleased_1_0.class),
    TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(TestInputFileTransferBatchFinished_1_0.class),
    TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0(TestInputFileTransferBatchStarted_1_0.class),
    TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(TestOutputFileTransferBatchFinished_1_0.class),
    TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0(TestOutputFileTransferBatchStarted_1_0.class),
    REMOTE_TEST_EXECUTORS_REQUESTED_1_0(RemoteTestExecutorsRequested_1_0.class),
    TEST_STARTED_1_3(TestStarted_1_3.class),
    /**
     * The next version of TestSelectionStarted keeps the PTS_TASK_SELECTION_ prefix. Compare
     * TEST_SELECTION_FINISHED_1_1 a few lines below, which does not.
     */
    PTS_TASK_SELECTION_STARTED_1_1(TestSelectionStarted_1_1.class),
    END_OF_BUILD_STARTED_1_0(EndOfBuildStarted_1_0.class),
    PLANNED_TRANSFORM_STEP_FINISHED_1_1(PlannedTransformStepFinished_1_1.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_2(BuildCacheRemoteStoreFinished_1_2.class),
    /**
     * This constant holds TestSelectionFinished_1_1, the next version of the class held by
     * PTS_TASK_SELECTION_FINISHED_1_0, yet it has no PTS_ prefix. The two constants are related
     * only through their classes.
     */
    TEST_SELECTION_FINISHED_1_1(TestSelectionFinished_1_1.class),
    ISOLATED_PROJECTS_SETTINGS_1_0(IsolatedProjectsSettings_1_0.class),
    TRANSFORM_IDENTIFICATION_1_0(TransformIdentification_1_0.class),
    TRANSFORM_EXECUTION_REQUEST_1_0(TransformExecutionRequest_1_0.class),
    TRANSFORM_EXECUTION_STARTED_1_0(TransformExecutionStarted_1_0.class),
    TRANSFORM_EXECUTION_FINISHED_1_0(TransformExecutionFinished_1_0.class),
    TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_STARTED_1_0(TransformExecutionInputsSnapshottingStarted_1_0.class),
    TRANSFORM_EXECUTION_INPUTS_SNAPSHOTTING_FINISHED_1_0(TransformExecutionInputsSnapshottingFinished_1_0.class),
    TRANSFORM_ACTION_STARTED_1_0(TransformActionStarted_1_0.class),
    TRANSFORM_ACTION_FINISHED_1_0(TransformActionFinished_1_0.class),
    BUILD_CACHE_PACK_STARTED_2_0(BuildCachePackStarted_2_0.class),
    BUILD_CACHE_UNPACK_STARTED_2_0(BuildCacheUnpackStarted_2_0.class),
    BUILD_CACHE_REMOTE_LOAD_STARTED_2_0(BuildCacheRemoteLoadStarted_2_0.class),
    BUILD_CACHE_REMOTE_STORE_STARTED_2_0(BuildCacheRemoteStoreStarted_2_0.class),
    /**
     * The BUILD_CACHE_LOCAL_ load and store constants exist only at version 1_0 and appear only in
     * this late part of the list.
     */
    BUILD_CACHE_LOCAL_LOAD_STARTED_1_0(BuildCacheLocalLoadStarted_1_0.class),
    BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0(BuildCacheLocalLoadFinished_1_0.class),
    BUILD_CACHE_LOCAL_STORE_STARTED_1_0(BuildCacheLocalStoreStarted_1_0.class),
    BUILD_CACHE_LOCAL_STORE_FINISHED_1_0(BuildCacheLocalStoreFinished_1_0.class),
    BUILD_CACHE_REMOTE_DISABLED_1_0(BuildCacheRemoteDisabled_1_0.class),
    TASK_FINISHED_1_8(TaskFinished_1_8.class),
    TRANSFORM_EXECUTION_FINISHED_1_1(TransformExecutionFinished_1_1.class),
    TRANSFORM_EXECUTION_SKIPPED_1_0(TransformExecutionSkipped_1_0.class),
    EXECUTION_PHASE_STARTED_1_0(ExecutionPhaseStarted_1_0.class),
    CONFIGURATION_CACHE_STORE_FINISHED_1_1(ConfigurationCacheStoreFinished_1_1.class),
    CONFIGURATION_CACHE_LOAD_FINISHED_1_1(ConfigurationCacheLoadFinished_1_1.class),
    RESOURCE_USAGE_1_0(ResourceUsage_1_0.class),
    USER_CAPTURE_SETTINGS_1_1(UserCaptureSettings_1_1.class),
    CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0(ConfigurationCacheCheckFingerprintFinished_1_0.class),
    /**
     * RESOURCE_USAGE_2_0 is kept alongside RESOURCE_USAGE_1_0. For example,
     * fromEventClass(ResourceUsage_2_0.class) returns this constant, and ResourceUsage_1_0.class
     * still returns the older one.
     */
    RESOURCE_USAGE_2_0(ResourceUsage_2_0.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_3(BuildCacheRemoteStoreFinished_1_3.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_3(NetworkDownloadActivityFinished_1_3.class),
    CONFIGURATION_CACHE_CHECK_FINGERPRINT_STARTED_1_0(ConfigurationCacheCheckFingerprintStarted_1_0.class),
    PROJECT_EVALUATION_STARTED_1_2(ProjectEvaluationStarted_1_2.class),
    PROJECT_EVALUATION_FINISHED_1_3(ProjectEvaluationFinished_1_3.class),
    SCRIPT_APPLICATION_STARTED_1_1(ScriptApplicationStarted_1_1.class),
    CONFIGURATION_RESOLUTION_STARTED_1_4(ConfigurationResolutionStarted_1_4.class),
    TASK_GRAPH_CALCULATION_STARTED_1_2(TaskGraphCalculationStarted_1_2.class),
    BUILD_SRC_BUILD_STARTED_1_1(BuildSrcBuildStarted_1_1.class),
    EVALUATE_SETTINGS_STARTED_1_1(EvaluateSettingsStarted_1_1.class),
    PLUGIN_APPLICATION_STARTED_1_1(PluginApplicationStarted_1_1.class),
    LIFECYCLE_LISTENER_EXECUTION_STARTED_1_1(LifecycleListenerExecutionStarted_1_1.class),
    TASK_STARTED_1_6(TaskStarted_1_6.class),
    TASK_REALIZATION_STARTED_1_1(TaskRealizationStarted_1_1.class),
    /**
     * This class comes from the servercallback subpackage. It is keyed and looked up the same way
     * as the rest.
     */
    BUILD_AGENT_CHECK_IN_FINISHED_1_0(BuildAgentCheckInFinished_1_0.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_2(BuildCacheRemoteLoadFinished_1_2.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_4(BuildCacheRemoteStoreFinished_1_4.class),
    /**
     * The semicolon ends the constant list. Because ordinals follow declaration order, a constant
     * added after this one leaves every existing ordinal as it is.
     */
    BUILD_CACHE_REMOTE_FALLBACK_1_0(BuildCacheRemoteFallback_1_0.class);

    static {
        // This runs once while EventType initializes. By then all constants have been constructed,
        // but typesByEventClass has not been built yet, because static initializers run in textual
        // order and that field is declared below. As a result, if anything reached during this
        // register call invokes fromEventClass, it meets a null map and throws
        // NullPointerException. The call passes the enum class, the EventSchema class and the
        // GRADLE agent type to DescriptorRegistry.
        DescriptorRegistry.register(EventType.class, EventSchema.class, com.torronix.enterprise.version.buildagent.BuildAgentType.GRADLE);
    }

    /**
     * This field is not final and has no initializer, and the constructor never assigns it. It is
     * null until setDescriptor runs on this constant.
     */
    private DescriptorRegistry<EventSchema> descriptor;
    /**
     * This value is fixed at construction and becomes this constant's key in typesByEventClass. It
     * must therefore differ from every other constant's class. If two constants were given the
     * same class, Collectors.toMap would throw IllegalStateException during class initialization,
     * and EventType would fail to load.
     */
    private final Class<? extends EventData> eventDataClass;

    <T extends EventData> EventType(Class<T> eventDataClass) {
        this.eventDataClass = eventDataClass;
    }

    /**
     * This computes nothing; it returns what setDescriptor last stored on this constant, or null
     * if setDescriptor has not been called.
     */
    @Override
    public DescriptorRegistry<EventSchema> getDescriptor() {
        return descriptor;
    }

    /**
     * This sets the descriptor for this one constant only. A later call overwrites an earlier one
     * without any check, and passing null clears it.
     */
    @Override
    public void setDescriptor(DescriptorRegistry<EventSchema> descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * This returns the class given to the constructor. The map below reads the same value through
     * EventClassSource::getEventDataClass, so this getter and fromEventClass agree for every
     * constant.
     */
    @Override
    public Class<? extends EventData> getEventDataClass() {
        return eventDataClass;
    }

    /**
     * The map is built once from values(), with each constant's event class as the key and the
     * constant itself as the value. It is wrapped so that it cannot be modified through this
     * reference. Keys compare by Class equality, so a subclass of a listed class, or the same
     * class loaded by a different class loader, finds no entry. For example,
     * TaskFinished_1_4.class maps to TASK_FINISHED_1_4 and to no other version.
     */
    private static final Map<? extends Class<? extends EventData>, EventType> typesByEventClass =
        Collections.unmodifiableMap(Arrays.stream(EventType.values()).collect(Collectors.toMap(
            EventClassSource::getEventDataClass, type -> type
        )));

    /**
     * This looks the argument up as an exact key. For a listed class it returns the single
     * constant holding it. For a class that is not listed it returns null rather than throwing, so
     * callers have to handle a null result. Calling it before EventType has finished initializing,
     * for instance from inside the static block's register call, fails because the map is still
     * unset.
     */
    public static EventType fromEventClass(Class<? extends EventData> eventClass) {
        return EventType.typesByEventClass.get(eventClass);
    }

}
