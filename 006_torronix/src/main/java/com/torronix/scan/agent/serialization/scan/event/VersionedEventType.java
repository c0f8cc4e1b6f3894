package com.torronix.scan.agent.serialization.scan.event;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.data.AndroidPluginAppliedEvent;
import com.torronix.scan.model.data.AnnotationProcessorEvent;
import com.torronix.scan.model.data.BasicMemoryStats2Event;
import com.torronix.scan.model.data.BasicMemoryStatsEvent;
import com.torronix.scan.model.data.BuildAgentEvent;
import com.torronix.scan.model.data.BuildCacheConfigurationEvent;
import com.torronix.scan.model.data.BuildCachePackFinished2Event;
import com.torronix.scan.model.data.BuildCachePackFinishedEvent;
import com.torronix.scan.model.data.BuildCachePackStartedEvent;
import com.torronix.scan.model.data.BuildCacheUnpackFinished2Event;
import com.torronix.scan.model.data.BuildCacheUnpackFinishedEvent;
import com.torronix.scan.model.data.BuildCacheUnpackStartedEvent;
import com.torronix.scan.model.data.BuildFinished2Event;
import com.torronix.scan.model.data.BuildFinishedEvent;
import com.torronix.scan.model.data.BuildIdEvent;
import com.torronix.scan.model.data.BuildIdEvent2;
import com.torronix.scan.model.data.BuildIdOnlyEvent;
import com.torronix.scan.model.data.BuildIdentity;
import com.torronix.scan.model.data.BuildInfoEvent;
import com.torronix.scan.model.data.BuildModesEvent;
import com.torronix.scan.model.data.BuildOptions;
import com.torronix.scan.model.data.BuildPathEvent;
import com.torronix.scan.model.data.BuildPathInfoEvent;
import com.torronix.scan.model.data.BuildProjectTreeEvent;
import com.torronix.scan.model.data.CacheEntry;
import com.torronix.scan.model.data.CacheKeyEntry;
import com.torronix.scan.model.data.ComponentResult;
import com.torronix.scan.model.data.ConfigurationCacheSettingsEvent;
import com.torronix.scan.model.data.ConfigurationResolutionFinished2Event;
import com.torronix.scan.model.data.ConfigurationResolutionFinished3Event;
import com.torronix.scan.model.data.ConfigurationResolutionFinishedEvent;
import com.torronix.scan.model.data.ConfigurationResolutionStartedEvent;
import com.torronix.scan.model.data.ContentEvent;
import com.torronix.scan.model.data.ContentResultEvent;
import com.torronix.scan.model.data.DaemonInfoEvent;
import com.torronix.scan.model.data.DaemonSessionEvent;
import com.torronix.scan.model.data.DaemonStopReasonEvent;
import com.torronix.scan.model.data.DeprecatedUsage2Event;
import com.torronix.scan.model.data.DeprecationNoticeEvent;
import com.torronix.scan.model.data.DeprecationNoticeEvent2;
import com.torronix.scan.model.data.DeprecationWarningEvent;
import com.torronix.scan.model.data.DependencyConfigurationEvent;
import com.torronix.scan.model.data.DownloadEvent;
import com.torronix.scan.model.data.DownloadOwnerEvent;
import com.torronix.scan.model.data.EmptyEvent;
import com.torronix.scan.model.data.EmptyEvent2;
import com.torronix.scan.model.data.EmptyStatusEvent;
import com.torronix.scan.model.data.EncodingEvent;
import com.torronix.scan.model.data.ErrorEvent;
import com.torronix.scan.model.data.EvaluateSettingsFinishedEvent;
import com.torronix.scan.model.data.EvaluateSettingsStartedEvent;
import com.torronix.scan.model.data.ExceptionData2Event;
import com.torronix.scan.model.data.ExceptionDataEvent;
import com.torronix.scan.model.data.ExecutionGroup;
import com.torronix.scan.model.data.ExecutionsEvent;
import com.torronix.scan.model.data.FailureEvent;
import com.torronix.scan.model.data.FailureEvent2;
import com.torronix.scan.model.data.FileRefRootsEvent;
import com.torronix.scan.model.data.FileSystemWatchingSettingsEvent;
import com.torronix.scan.model.data.GradleLoadedEvent;
import com.torronix.scan.model.data.HardwareEvent;
import com.torronix.scan.model.data.IncludedBuildEvent;
import com.torronix.scan.model.data.JvmArgsEvent;
import com.torronix.scan.model.data.JvmEvent;
import com.torronix.scan.model.data.JvmInfoEvent;
import com.torronix.scan.model.data.LifecycleListenerFinishedEvent;
import com.torronix.scan.model.data.LifecycleListenerStartedEvent;
import com.torronix.scan.model.data.LinkEvent;
import com.torronix.scan.model.data.LoadBuildFinishedEvent;
import com.torronix.scan.model.data.LoadFailureResult;
import com.torronix.scan.model.data.LoadResult;
import com.torronix.scan.model.data.LoggingSettings;
import com.torronix.scan.model.data.LongId;
import com.torronix.scan.model.data.NamedValueEvent;
import com.torronix.scan.model.data.OperationStartedEvent;
import com.torronix.scan.model.data.OutputEvent;
import com.torronix.scan.model.data.OwnedErrorEvent;
import com.torronix.scan.model.data.OwnedSpansEvent;
import com.torronix.scan.model.data.PlatformInfo;
import com.torronix.scan.model.data.PluginAppliedEvent;
import com.torronix.scan.model.data.PluginApplication;
import com.torronix.scan.model.data.ProjectAfterEvaluateFinishedEvent;
import com.torronix.scan.model.data.ProjectAfterEvaluateStartedEvent;
import com.torronix.scan.model.data.ProjectBeforeEvaluateFinishedEvent;
import com.torronix.scan.model.data.ProjectBeforeEvaluateStartedEvent;
import com.torronix.scan.model.data.ProjectBuildScriptEvent;
import com.torronix.scan.model.data.ProjectEvaluationFinished2Event;
import com.torronix.scan.model.data.ProjectEvaluationFinished3Event;
import com.torronix.scan.model.data.ProjectEvaluationFinishedEvent;
import com.torronix.scan.model.data.ProjectEvaluationStarted2Event;
import com.torronix.scan.model.data.ProjectEvaluationStartedEvent;
import com.torronix.scan.model.data.ProjectEvent;
import com.torronix.scan.model.data.ProjectPathEvent;
import com.torronix.scan.model.data.ProjectTreeDetailEvent;
import com.torronix.scan.model.data.ProjectTreeEvent;
import com.torronix.scan.model.data.ResolutionEvent;
import com.torronix.scan.model.data.ResolutionResult;
import com.torronix.scan.model.data.ResolutionResult2Event;
import com.torronix.scan.model.data.ResolvedDependencyConfigurationEvent;
import com.torronix.scan.model.data.ResolvedRequestedTasksEvent;
import com.torronix.scan.model.data.ResultEvent;
import com.torronix.scan.model.data.ScopeIdsEvent;
import com.torronix.scan.model.data.ScriptApplicationFinishedEvent;
import com.torronix.scan.model.data.ScriptApplicationStartedEvent;
import com.torronix.scan.model.data.ScriptCompilationFinishedEvent;
import com.torronix.scan.model.data.ScriptCompilationStartedEvent;
import com.torronix.scan.model.data.SettingsEvaluatedEvent;
import com.torronix.scan.model.data.StackTraceBundleEvent;
import com.torronix.scan.model.data.StackTraceFragmentBundleEvent;
import com.torronix.scan.model.data.StoreFailureResult;
import com.torronix.scan.model.data.StoreResult;
import com.torronix.scan.model.data.StyledTextEvent;
import com.torronix.scan.model.data.TagEvent;
import com.torronix.scan.model.data.TaskActionFinishedEvent;
import com.torronix.scan.model.data.TaskActionStartedEvent;
import com.torronix.scan.model.data.TaskEvent;
import com.torronix.scan.model.data.TaskEvent2;
import com.torronix.scan.model.data.TaskFinishedBaseEvent;
import com.torronix.scan.model.data.TaskFinishedCacheableEvent;
import com.torronix.scan.model.data.TaskFinishedCachingEvent;
import com.torronix.scan.model.data.TaskFinishedDetailedEvent;
import com.torronix.scan.model.data.TaskFinishedEvent;
import com.torronix.scan.model.data.TaskFinishedEvent2;
import com.torronix.scan.model.data.TaskFinishedOriginCategoryEvent;
import com.torronix.scan.model.data.TaskFinishedOriginEvent;
import com.torronix.scan.model.data.TaskGraphCalculationStarted2Event;
import com.torronix.scan.model.data.TaskGraphCalculationStartedEvent;
import com.torronix.scan.model.data.TaskGraphWhenReadyFinishedEvent;
import com.torronix.scan.model.data.TaskGraphWhenReadyStartedEvent;
import com.torronix.scan.model.data.TaskId;
import com.torronix.scan.model.data.TaskInputsFilePropertyEvent;
import com.torronix.scan.model.data.TaskInputsFilePropertyRootEvent;
import com.torronix.scan.model.data.TaskInputsFileProperty2Event;
import com.torronix.scan.model.data.TaskInputsFileSnapshotSettingEvent;
import com.torronix.scan.model.data.TaskInputsImplementationEvent;
import com.torronix.scan.model.data.TaskInputsPropertyNamesEvent;
import com.torronix.scan.model.data.TaskInputsSnapshottingFinishedEvent;
import com.torronix.scan.model.data.TaskInputsSnapshottingStartedEvent;
import com.torronix.scan.model.data.TaskInputsSummaryEvent;
import com.torronix.scan.model.data.TaskInputsValuePropertiesEvent;
import com.torronix.scan.model.data.TaskRealizationFinishedEvent;
import com.torronix.scan.model.data.TaskRealizationStartedEvent;
import com.torronix.scan.model.data.TaskRegistrationFinishedEvent;
import com.torronix.scan.model.data.TaskRegistrationStartedEvent;
import com.torronix.scan.model.data.TaskResultEvent;
import com.torronix.scan.model.data.TaskSelection;
import com.torronix.scan.model.data.TaskSelectionEvent;
import com.torronix.scan.model.data.TaskSelectionWithIdEvent;
import com.torronix.scan.model.data.TaskStarted2Event;
import com.torronix.scan.model.data.TaskStarted3Event;
import com.torronix.scan.model.data.TaskStartedEvent;
import com.torronix.scan.model.data.TestDescriptorEvent;
import com.torronix.scan.model.data.TestStartedEvent;
import com.torronix.scan.model.data.UploadSettings;
import com.torronix.scan.model.data.VariantResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Catalogue of Gradle build events, one constant per event version. The suffix after the event
 * name is its version, as in TASK_FINISHED_1_0 through TASK_FINISHED_1_6. Each version is a
 * separate constant bound to its own data class, so older and newer forms of the same event can
 * exist side by side and each can be found from its data class.
 */
public enum VersionedEventType implements EventType<EventCategory> {

    /**
     * The order of declaration is the order of values(), and thus of ordinal(). New versions are
     * added at the end rather than next to earlier versions of the same event, which keeps the
     * ordinals of existing constants unchanged. For example, TASK_FINISHED_1_1 follows
     * TEST_STARTED_1_0 and not TASK_FINISHED_1_0.
     */
    ANDROID_PLUGIN_APPLIED_1_0(AndroidPluginAppliedEvent.class),
    BASIC_MEMORY_STATS_1_0(BasicMemoryStatsEvent.class),
    BUILD_AGENT_1_0(BuildAgentEvent.class),
    BUILD_FINISHED_1_0(BuildFinishedEvent.class),
    BUILD_MODES_1_0(BuildModesEvent.class),
    BUILD_REQUESTED_TASKS_1_0(TaskSelection.class),
    BUILD_STARTED_1_0(EmptyEvent.class),
    CONFIGURATION_RESOLUTION_FINISHED_1_0(ConfigurationResolutionFinishedEvent.class),
    CONFIGURATION_RESOLUTION_STARTED_1_0(ConfigurationResolutionStartedEvent.class),
    DAEMON_STATE_1_0(DaemonInfoEvent.class),
    DAEMON_UNHEALTHY_1_0(DaemonStopReasonEvent.class),
    GRADLE_LOADED_1_0(GradleLoadedEvent.class),
    HARDWARE_1_0(HardwareEvent.class),
    JVM_ARGS_1_0(JvmArgsEvent.class),
    JVM_1_0(JvmEvent.class),
    LOCALITY_1_0(JvmInfoEvent.class),
    OS_1_0(PlatformInfo.class),
    OUTPUT_LOG_EVENT_1_0(ErrorEvent.class),
    OUTPUT_STYLED_TEXT_EVENT_1_0(StyledTextEvent.class),
    PLUGIN_APPLIED_1_0(PluginAppliedEvent.class),
    PROJECT_EVALUATION_FINISHED_1_0(ProjectEvaluationFinishedEvent.class),
    PROJECT_EVALUATION_STARTED_1_0(ProjectEvaluationStartedEvent.class),
    PROJECT_STRUCTURE_1_0(ProjectTreeEvent.class),
    PROJECTS_EVALUATED_1_0(EmptyEvent2.class),
    PROJECTS_LOADED_1_0(EmptyStatusEvent.class),
    SETTINGS_EVALUATED_1_0(SettingsEvaluatedEvent.class),
    TASK_FINISHED_1_0(TaskFinishedBaseEvent.class),
    TASK_STARTED_1_0(TaskStartedEvent.class),
    TEST_FINISHED_1_0(TaskFinishedEvent2.class),
    TEST_OUTPUT_1_0(OutputEvent.class),
    TEST_STARTED_1_0(TestDescriptorEvent.class),
    TASK_FINISHED_1_1(TaskFinishedEvent.class),
    USER_LINK_1_0(LinkEvent.class),
    USER_NAMED_VALUE_1_0(NamedValueEvent.class),
    USER_TAG_1_0(TagEvent.class),
    BUILD_MODES_1_1(BuildOptions.class),
    CONFIGURATION_RESOLUTION_DATA_1_0(ResolutionResult.class),
    CONFIGURATION_RESOLUTION_FINISHED_2_0(ConfigurationResolutionFinished2Event.class),
    TASK_FINISHED_1_2(TaskFinishedCacheableEvent.class),
    TASK_STARTED_1_1(TaskStarted2Event.class),
    TASK_STARTED_1_2(TaskStarted3Event.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0(FailureEvent.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0(ContentEvent.class),
    TASK_FINISHED_1_3(TaskFinishedCachingEvent.class),
    BASIC_MEMORY_STATS_1_1(BasicMemoryStats2Event.class),
    BUILD_CACHE_CONFIGURATION_1_0(BuildCacheConfigurationEvent.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1(ResultEvent.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1(DownloadEvent.class),
    RESOLVED_REQUESTED_TASKS_1_0(ResolvedRequestedTasksEvent.class),
    SCOPE_IDS_1_0(ScopeIdsEvent.class),
    TASK_FINISHED_1_4(TaskFinishedDetailedEvent.class),
    TASK_INPUTS_SUMMARY_1_0(TaskInputsSummaryEvent.class),
    TASK_STARTED_1_3(TestStartedEvent.class),
    BUILD_CACHE_PACK_FINISHED_1_0(BuildCachePackFinishedEvent.class),
    BUILD_CACHE_PACK_STARTED_1_0(BuildCachePackStartedEvent.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0(LoadResult.class),
    BUILD_CACHE_REMOTE_LOAD_STARTED_1_0(CacheKeyEntry.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_0(StoreResult.class),
    BUILD_CACHE_REMOTE_STORE_STARTED_1_0(CacheEntry.class),
    BUILD_CACHE_UNPACK_FINISHED_1_0(BuildCacheUnpackFinishedEvent.class),
    BUILD_CACHE_UNPACK_STARTED_1_0(BuildCacheUnpackStartedEvent.class),
    FILE_REF_ROOTS_1_0(FileRefRootsEvent.class),
    PLUGIN_APPLICATION_FINISHED_1_0(TaskId.class),
    PLUGIN_APPLICATION_STARTED_1_0(PluginApplication.class),
    PROJECT_STRUCTURE_1_1(ProjectTreeDetailEvent.class),
    SCRIPT_APPLICATION_FINISHED_1_0(ScriptApplicationFinishedEvent.class),
    SCRIPT_APPLICATION_STARTED_1_0(ScriptApplicationStartedEvent.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_0(TaskSelectionEvent.class),
    TASK_GRAPH_CALCULATION_STARTED_1_0(TaskGraphCalculationStartedEvent.class),
    DAEMON_STATE_1_1(DaemonSessionEvent.class),
    ENCODING_1_0(EncodingEvent.class),
    PROJECT_STRUCTURE_1_2(BuildProjectTreeEvent.class),
    CONFIGURATION_RESOLUTION_STARTED_1_1(DependencyConfigurationEvent.class),
    PROJECT_EVALUATION_FINISHED_1_1(ProjectEvaluationFinished2Event.class),
    PROJECT_EVALUATION_STARTED_1_1(ProjectEvaluationStarted2Event.class),
    TASK_STARTED_1_4(OperationStartedEvent.class),
    TASK_FINISHED_1_5(TaskFinishedOriginEvent.class),
    TASK_GRAPH_CALCULATION_FINISHED_1_1(TaskSelectionWithIdEvent.class),
    TASK_GRAPH_CALCULATION_STARTED_1_1(TaskGraphCalculationStarted2Event.class),
    EVALUATE_SETTINGS_FINISHED_1_0(EvaluateSettingsFinishedEvent.class),
    EVALUATE_SETTINGS_STARTED_1_0(EvaluateSettingsStartedEvent.class),
    LOAD_BUILD_FINISHED_1_0(LoadBuildFinishedEvent.class),
    LOAD_BUILD_STARTED_1_0(BuildPathEvent.class),
    LOAD_PROJECTS_FINISHED_1_0(BuildIdEvent.class),
    LOAD_PROJECTS_STARTED_1_0(ProjectPathEvent.class),
    OUTPUT_LOG_EVENT_1_1(OwnedErrorEvent.class),
    OUTPUT_STYLED_TEXT_EVENT_1_1(OwnedSpansEvent.class),
    BUILD_CACHE_PACK_FINISHED_1_1(BuildCachePackFinished2Event.class),
    BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1(LoadFailureResult.class),
    BUILD_CACHE_REMOTE_STORE_FINISHED_1_1(StoreFailureResult.class),
    BUILD_CACHE_UNPACK_FINISHED_1_1(BuildCacheUnpackFinished2Event.class),
    BUILD_FINISHED_1_1(BuildFinished2Event.class),
    BUILD_SRC_BUILD_FINISHED_1_0(LongId.class),
    BUILD_SRC_BUILD_STARTED_1_0(BuildIdentity.class),
    CONFIGURATION_RESOLUTION_DATA_1_1(ResolutionEvent.class),
    EXCEPTION_DATA_1_0(ExceptionDataEvent.class),
    NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2(ContentResultEvent.class),
    OUTPUT_LOG_EVENT_1_2(FailureEvent2.class),
    PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0(ProjectAfterEvaluateFinishedEvent.class),
    PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0(ProjectAfterEvaluateStartedEvent.class),
    PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0(ProjectBeforeEvaluateFinishedEvent.class),
    PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0(ProjectBeforeEvaluateStartedEvent.class),
    PROJECT_EVALUATION_FINISHED_1_2(ProjectEvaluationFinished3Event.class),
    PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0(BuildIdEvent2.class),
    PROJECTS_EVALUATED_EXECUTION_STARTED_1_0(BuildInfoEvent.class),
    PROJECTS_LOADED_EXECUTION_FINISHED_1_0(BuildIdOnlyEvent.class),
    PROJECTS_LOADED_EXECUTION_STARTED_1_0(BuildPathInfoEvent.class),
    TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0(TaskGraphWhenReadyFinishedEvent.class),
    TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0(TaskGraphWhenReadyStartedEvent.class),
    TASK_REALIZATION_FINISHED_1_0(TaskRealizationFinishedEvent.class),
    TASK_REALIZATION_STARTED_1_0(TaskRealizationStartedEvent.class),
    TASK_REGISTRATION_FINISHED_1_0(TaskRegistrationFinishedEvent.class),
    TASK_REGISTRATION_STARTED_1_0(TaskRegistrationStartedEvent.class),
    TEST_FINISHED_1_1(TaskResultEvent.class),
    CONFIGURATION_RESOLUTION_DATA_1_2(ComponentResult.class),
    CONFIGURATION_RESOLUTION_STARTED_1_2(ResolvedDependencyConfigurationEvent.class),
    DEPRECATED_USAGE_TRACE_DATA_1_0(StackTraceBundleEvent.class),
    DEPRECATED_USAGE_1_0(DeprecationWarningEvent.class),
    DEPRECATION_NOTICE_1_0(DeprecationNoticeEvent.class),
    EXCEPTION_DATA_1_1(ExceptionData2Event.class),
    LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0(LifecycleListenerFinishedEvent.class),
    LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0(LifecycleListenerStartedEvent.class),
    LOAD_BUILD_STARTED_1_1(IncludedBuildEvent.class),
    REPOSITORY_1_0(TaskEvent2.class),
    SCRIPT_COMPILATION_FINISHED_1_0(ScriptCompilationFinishedEvent.class),
    SCRIPT_COMPILATION_STARTED_1_0(ScriptCompilationStartedEvent.class),
    TASK_FINISHED_1_6(TaskFinishedOriginCategoryEvent.class),
    TASK_INPUTS_FILE_PROPERTY_ROOT_1_0(TaskInputsFilePropertyRootEvent.class),
    TASK_INPUTS_FILE_PROPERTY_1_0(TaskInputsFilePropertyEvent.class),
    TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0(TaskInputsFileSnapshotSettingEvent.class),
    TASK_INPUTS_IMPLEMENTATION_1_0(TaskInputsImplementationEvent.class),
    TASK_INPUTS_PROPERTY_NAMES_1_0(TaskInputsPropertyNamesEvent.class),
    TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0(TaskInputsSnapshottingFinishedEvent.class),
    TASK_INPUTS_SNAPSHOTTING_STARTED_1_0(TaskInputsSnapshottingStartedEvent.class),
    TASK_INPUTS_VALUE_PROPERTIES_1_0(TaskInputsValuePropertiesEvent.class),
    TASK_STARTED_1_5(ProjectEvent.class),
    COLLECTION_CALLBACK_DATA_1_0(ExecutionGroup.class),
    DEPRECATED_USAGE_TRACE_DATA_1_1(StackTraceFragmentBundleEvent.class),
    DEPRECATED_USAGE_1_1(DeprecatedUsage2Event.class),
    ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0(ExecutionsEvent.class),
    ANNOTATION_PROCESSOR_1_0(AnnotationProcessorEvent.class),
    CONFIGURATION_RESOLUTION_DATA_1_3(VariantResult.class),
    CONFIGURATION_RESOLUTION_STARTED_1_3(ProjectBuildScriptEvent.class),
    NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2(DownloadOwnerEvent.class),
    TASK_ACTION_FINISHED_1_0(TaskActionFinishedEvent.class),
    TASK_ACTION_STARTED_1_0(TaskActionStartedEvent.class),
    CONFIGURATION_RESOLUTION_DATA_2_0(ResolutionResult2Event.class),
    CONFIGURATION_RESOLUTION_FINISHED_3_0(ConfigurationResolutionFinished3Event.class),
    PLANNED_TASK_1_0(TaskEvent.class),
    DEPRECATION_NOTICE_1_1(DeprecationNoticeEvent2.class),
    BUILD_SCAN_UPLOAD_SETTINGS_1_0(UploadSettings.class),
    CONFIGURATION_CACHE_SETTINGS_1_0(ConfigurationCacheSettingsEvent.class),
    FILE_SYSTEM_WATCHING_SETTINGS_1_0(FileSystemWatchingSettingsEvent.class),
    USER_CAPTURE_SETTINGS_1_0(LoggingSettings.class),
    TASK_INPUTS_FILE_PROPERTY_1_1(TaskInputsFileProperty2Event.class),
    /**
     * The lone semicolon closes the constant list. New constants go before it, each ending with a
     * comma, so an addition touches only its own line.
     */
    ;

    /**
     * Fixed at construction and never reassigned. It is the key under which this constant is
     * stored in byDataClass.
     */
    private final Class<? extends Reportable> dataClass;
    /**
     * Not set by the constructor; it starts as null and holds only what setDescriptor last stored.
     * It is the only mutable state on these constants. Since each enum constant is a single shared
     * instance, a value set here is seen by every user of that constant in the class loader.
     */
    private EventDescriptor<EventCategory> descriptor;

    /**
     * Index from data class back to its constant. Each data class may appear on only one constant:
     * Collectors.toMap throws IllegalStateException on a duplicate key, and since this runs during
     * class initialization, the first use of the enum would fail with ExceptionInInitializerError.
     * Adding a constant that reuses an existing data class therefore breaks the whole type, not
     * just that entry.
     */
    private static final Map<? extends Class<? extends Reportable>, VersionedEventType> byDataClass;

    static {
        // Java runs this static block only after every constant above has been constructed, so
        // values() here already holds the full set. The register call comes before the index is
        // built, and both complete before any outside code can reach fromDataClass.
        EventDescriptor.register(VersionedEventType.class, EventCategory.class, BuildToolType.GRADLE);

        // immutable index of the constants by their event data class
        byDataClass =
            Collections.unmodifiableMap(
                Arrays.stream(VersionedEventType.values()).collect(Collectors.toMap(EventDataHolder::getDataClass, type -> type))
            );
    }

    <T extends Reportable> VersionedEventType(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    /**
     * Returns null if setDescriptor has never been called on this constant.
     */
    @Override
    public EventDescriptor<EventCategory> getDescriptor() {
        return descriptor;
    }

    /**
     * Overwrites any earlier value with no check, and the change applies to every holder of this
     * constant. Passing null clears it.
     */
    @Override
    public void setDescriptor(EventDescriptor<EventCategory> descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * The same value used as this constant's key in byDataClass, so fromDataClass(getDataClass())
     * returns this constant.
     */
    @Override
    public Class<? extends Reportable> getDataClass() {
        return dataClass;
    }

    /**
     * Looks up by exact class identity, so a subclass or superclass of a mapped data class gets no
     * match. An unmapped class, including null, returns null rather than throwing, so callers must
     * handle a null result.
     */
    public static VersionedEventType fromDataClass(Class<? extends Reportable> dataClass) {
        return byDataClass.get(dataClass);
    }

}
