/*
 * Registers each Gradle event data class as an enum constant. When the class loads, each constant
 * gets a 16-bit id packed from three parts: a sequence number for each event name, a version
 * counter for each name, and the Gradle build tool ordinal. The constructor uses a matcher to
 * split each class's name into an event name and major and minor version bytes. The static block
 * then walks values() in declaration order to fill in the ids. A later static field indexes every
 * constant by its class for forEventDataClass. Because ids come from declaration order, the
 * position of each constant is part of its encoding.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.shared.buildtool.BuildToolType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

/**
 * <p>We define an integer ID and positive versionOrdinal (starting from 0) for each VersionedEventType. These are used to create a
 * 16-bit integer ID that identifies the event type, its version and the build tool category. We give each event an
 * ID once it has been allocated and increment the versionOrdinal for each version of that event. For example,
 * BuildStarted_1_0 is the first version of BuildStarted, so it gets versionOrdinal 0, and BuildStarted_1_1
 * would get the versionOrdinal 1.
 * <p>
 * id = eventTypeId &lt;&lt; 8 | versionOrdinal &lt;&lt; 3 | category ordinal
 *
 * <p>When this class is loaded, it assigns a sequential number to each event (ordered in the same way
 * they appear in this file), starting from -128. These are the `eventTypeId`s. At the same time it works out the
 * versionOrdinal for each event. The `forEventDataClass` method allows us to look up the VersionedEventType for an
 * eventData class.
 */
public enum VersionedEventTypeGradle implements VersionedEventType {
    /**
     * Position matters: the first new name gets eventTypeId -128, the next new name -127, and so
     * on. Inserting or reordering constants therefore shifts the ids of every later name and later
     * version, while adding constants only at the end of the list leaves existing ids unchanged.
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
    TASK_STARTED_1_0(TaskStarted_1_0.class),
    TEST_FINISHED_1_0(TestFinished_1_0.class),
    TEST_OUTPUT_1_0(TestOutput_1_0.class),
    TEST_STARTED_1_0(TestStarted_1_0.class),
    TASK_FINISHED_1_1(TaskFinished_1_1.class),
    USER_LINK_1_0(UserLink_1_0.class),
    USER_NAMED_VALUE_1_0(UserNamedValue_1_0.class),
    USER_TAG_1_0(UserTag_1_0.class),
    BUILD_MODES_1_1(BuildModes_1_1.class),
    CONFIGURATION_RESOLUTION_DATA_1_0(ConfigurationResolutionData_1_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_2_0(ConfigurationResolutionFinished_2_0.class),
    TASK_FINISHED_1_2(TaskFinished_1_2.class),
    TASK_STARTED_1_1(TaskStarted_1_1.class),
    TASK_STARTED_1_2(TaskStarted_1_2.class),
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
    TASK_INPUTS_SUMMARY_1_0(TaskInputsSummary_1_0.class),
    TASK_STARTED_1_3(TaskStarted_1_3.class),
    BUILD_CACHE_PACK_FINISHED_1_0(BuildCachePackFinished_1_0.class),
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
    CONFIGURATION_RESOLUTION_DATA_2_0(ConfigurationResolutionData_2_0.class),
    CONFIGURATION_RESOLUTION_FINISHED_3_0(ConfigurationResolutionFinished_3_0.class),
    PLANNED_TASK_1_0(PlannedTask_1_0.class),
    DEPRECATION_NOTICE_1_1(DeprecationNotice_1_1.class),
    BUILD_SCAN_UPLOAD_SETTINGS_1_0(BuildScanUploadSettings_1_0.class),
    CONFIGURATION_CACHE_SETTINGS_1_0(ConfigurationCacheSettings_1_0.class),
    FILE_SYSTEM_WATCHING_SETTINGS_1_0(FileSystemWatchingSettings_1_0.class);

    /**
     * Every constant shares this category, and its ordinal fills the low bits of every id.
     */
    private final static BuildToolType BUILD_TOOL_TYPE = BuildToolType.GRADLE;

    /**
     * This class is the key in VET_FOR_EVENT_DATA_CLASS, so no two constants may use the same
     * class. Collectors.toMap throws IllegalStateException on a duplicate key, which would abort
     * loading the enum.
     */
    private final Class<? extends EventData> eventDataClass;
    /**
     * Constants whose matcher yields the same eventName share one eventTypeId and count their
     * versions together.
     */
    private final String eventName;


    /**
     * Byte.parseByte throws NumberFormatException for a version group above 127 or one that is not
     * a number, and during constant creation that prevents the enum from loading.
     */
    private final byte majorVersion;
    private final byte minorVersion;

    /**
     * The id cannot be final because the static block writes it after every constructor has run.
     * Until then it reads as 0.
     */
    private short id;

    /**
     * eventTypeId is -128 plus the number of distinct names seen earlier in the list.
     * versionOrdinal is the number of earlier constants sharing this name.
     */
    int eventTypeId;
    int versionOrdinal;

    VersionedEventTypeGradle(Class<? extends EventData> eventDataClass) {
        this.eventDataClass = eventDataClass;
        // The group calls below need a matcher on which a match has succeeded; otherwise
        // java.util.regex throws IllegalStateException.
        Matcher classNameMatcher = createClassNameMatcher(eventDataClass);
        this.eventName = classNameMatcher.group(1);
        this.majorVersion = Byte.parseByte(classNameMatcher.group(2));
        this.minorVersion = Byte.parseByte(classNameMatcher.group(3));
    }

    @Override
    public short getId() {
        // This is the value packed by the static block, not one computed on each call.
        return id;
    }

    @Override
    public BuildToolType getCategory() {
        return BUILD_TOOL_TYPE;
    }

    @Override
    public Class<? extends EventData> getBaseClass() {
        return eventDataClass;
    }

    @Override
    public String getTypeName() {
        return eventName;
    }

    @Override
    public byte getMajorVersion() {
        return majorVersion;
    }

    @Override
    public byte getMinorVersion() {
        return minorVersion;
    }


    /**
     * This assigns the IDs described in the JavaDoc at the top of this class.
     */
    static {
        // Enum constants are created before this block runs, so values() already holds them all.
        // The ordinal is OR-ed in unshifted, so it must be below 8 to stay out of the version
        // bits.
        byte agentOrdinal = (byte) BUILD_TOOL_TYPE.ordinal();

        Map<String, Integer> eventOrdinals = new HashMap<>();
        Map<String, Integer> currentVersionOrdinals = new HashMap<>();
        for (VersionedEventTypeGradle vet : values()) {
            // The lambda reads size() before the new entry is inserted, so the first name gets
            // -128 + 0 = -128 and the second distinct name gets -127. A repeated name returns its
            // stored id without calling the lambda.
            vet.eventTypeId = eventOrdinals.computeIfAbsent(vet.eventName, name -> -128 + eventOrdinals.size());
            // The first constant with a name gets 0 and each later one gets the previous value
            // plus 1. For example, if TASK_FINISHED_1_0 through TASK_FINISHED_1_6 yield the same
            // name, they get 0 through 6.
            vet.versionOrdinal = currentVersionOrdinals.compute(vet.eventName, (name, prev) -> prev == null ? 0 : prev + 1);
            // Worked example: eventTypeId -128 with versionOrdinal 0 gives -32768 | agentOrdinal,
            // whose low 16 bits are 0x8000 plus the ordinal. eventTypeId -127 with versionOrdinal
            // 1 gives -32512 | 8 | agentOrdinal. The short cast keeps only 16 bits, so ids stay
            // distinct only while there are at most 256 names (eventTypeId up to 127) and
            // versionOrdinal stays below 32, short of bit 8.
            vet.id = (short) (
                vet.eventTypeId << 8
                    | vet.versionOrdinal << 3
                    | agentOrdinal
            );
        }
    }

    /**
     * Static initializers run in textual order, so this map is built after the static block above.
     * It maps every constant's base class to the constant, and the unmodifiable wrapper rejects
     * later puts.
     */
    private static final Map<? extends Class<? extends EventData>, VersionedEventType> VET_FOR_EVENT_DATA_CLASS =
        Collections.unmodifiableMap(Arrays.stream(VersionedEventTypeGradle.values())
            .collect(Collectors.toMap(VersionedEventType::getBaseClass, vet -> vet)));

    /**
     * This returns null for a class that no constant registers, so callers must handle a missing
     * event type themselves.
     */
    public static VersionedEventType forEventDataClass(Class<? extends EventData> eventClass) {
        return VET_FOR_EVENT_DATA_CLASS.get(eventClass);
    }

}
