/*
 * Builds the table that links each versioned build-event type to the serializer object for its
 * event data. The class is a SerializerRegistry keyed by VersionedEventType. Its constructor gives
 * the superclass the key class, and registerSerializers pushes key and serializer pairs into a
 * BiConsumer supplied by the caller, one call per pair, in source order. No state is kept here.
 * Each run of registerSerializers constructs new serializer instances, and the callback decides
 * how the pairs are stored or looked up. Different versions of one event are separate constants,
 * and each has its own serializer line.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.function.BiConsumer;

/**
 * The class is final, so no subclass can add to or override this registration list. A different
 * mapping needs its own SerializerRegistry subclass.
 */
@Keep
public final class KryoEventDataSerializerRegistryGradle extends SerializerRegistry<VersionedEventType> {

    /**
     * Passes the same type that parameterizes SerializerRegistry, so the Class object and the
     * generic key type stay in step. The generic argument is erased at run time, so the class
     * literal is how it reaches the superclass.
     */
    public KryoEventDataSerializerRegistryGradle() {super(VersionedEventType.class);}

    /**
     * Fills a sink instead of returning a map, so this method holds no collection of its own. The
     * value type is EventDataSerializer<?>, so the compiler accepts any serializer for any key.
     * Only these lines tie an event version to the data type its serializer handles, and a wrong
     * pairing still compiles.
     */
    @Override
    protected void registerSerializers(BiConsumer<VersionedEventType, EventDataSerializer<?>> callback) {
        // Each accept call hands over one constant and a newly constructed serializer. Running the
        // method again creates new instances instead of reusing the earlier ones.
        callback.accept(VersionedEventType.ANDROID_PLUGIN_APPLIED_1_0, new PluginInfoSerializer());
        // BASIC_MEMORY_STATS_1_0 keeps this serializer even though BASIC_MEMORY_STATS_1_1 is
        // registered further down with BasicMemoryStatsSerializer2. Adding a version adds a line
        // and leaves the older pair in place.
        callback.accept(VersionedEventType.BASIC_MEMORY_STATS_1_0, new BasicMemoryStatsSerializer());
        // BuildAgentSerializer writes another type, BuildAgentInfo (MvnGoalInputsFileProperty_1_1: id,
        // attributes, hash, roots); BuildAgent_1_0 has the fields of the Maven build agent.
        callback.accept(VersionedEventType.BUILD_AGENT_1_0, new HostInfoSerializer2());
        // BUILD_FINISHED_1_0 and BUILD_FINISHED_1_1 (FailureIdSerializer) are separate keys
        // handled by separate classes. Editing this line changes only the handling of the 1_0
        // version.
        callback.accept(VersionedEventType.BUILD_FINISHED_1_0, new FailureOnlySerializer());
        // BUILD_MODES_1_0 and BUILD_MODES_1_1 use BuildOptionsSerializer and
        // BuildOptionsSerializer2. They are distinct classes, not one instance shared by both
        // versions.
        callback.accept(VersionedEventType.BUILD_MODES_1_0, new BuildOptionsSerializer());
        callback.accept(VersionedEventType.BUILD_REQUESTED_TASKS_1_0, new TaskSelectionSerializer());
        // BUILD_STARTED_1_0, PROJECTS_EVALUATED_1_0, PROJECTS_LOADED_1_0, SETTINGS_EVALUATED_1_0
        // and TASK_GRAPH_CALCULATION_STARTED_1_0 each get a different class (EmptyEventSerializer,
        // its 2, 3 and 4 variants, and EmptyStatusEventSerializer). Check each class before
        // swapping one for another.
        callback.accept(VersionedEventType.BUILD_STARTED_1_0, new EmptyEventSerializer());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, new ConfigurationSerializer());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_STARTED_1_0, new ConfigurationDetailsSerializer());
        // Classes named Codec go through the same EventDataSerializer<?> parameter, so they must
        // be EventDataSerializer subtypes, or this line would not compile. DAEMON_STATE_1_1 uses
        // DaemonSessionCodec.
        callback.accept(VersionedEventType.DAEMON_STATE_1_0, new DaemonInfoCodec());
        callback.accept(VersionedEventType.DAEMON_UNHEALTHY_1_0, new DaemonStopReasonCodec());
        callback.accept(VersionedEventType.GRADLE_LOADED_1_0, new GradleLoadedSerializer());
        callback.accept(VersionedEventType.HARDWARE_1_0, new HardwareSerializer());
        callback.accept(VersionedEventType.JVM_ARGS_1_0, new JvmArgsSerializer());
        callback.accept(VersionedEventType.JVM_1_0, new JvmSerializer());
        // LOCALITY_1_0 is paired with JvmInfoSerializer, and OS_1_0 with PlatformSerializer2. The
        // pairing is set here and does not follow class names, so find a key's serializer from its
        // line.
        callback.accept(VersionedEventType.LOCALITY_1_0, new JvmInfoSerializer());
        callback.accept(VersionedEventType.OS_1_0, new PlatformSerializer2());
        // OUTPUT_LOG_EVENT has three versions: 1_0 here, 1_1 with OwnedErrorEventSerializer and
        // 1_2 with FailureEventSerializer3. Each is a separate accept call with its own class.
        callback.accept(VersionedEventType.OUTPUT_LOG_EVENT_1_0, new ErrorEventSerializer());
        callback.accept(VersionedEventType.OUTPUT_STYLED_TEXT_EVENT_1_0, new StyledTextEventSerializer());
        callback.accept(VersionedEventType.PLUGIN_APPLIED_1_0, new PluginUsageSerializer());
        callback.accept(VersionedEventType.PROJECT_EVALUATION_FINISHED_1_0, new FailureEventSerializer4());
        callback.accept(VersionedEventType.PROJECT_EVALUATION_STARTED_1_0, new ProjectPathSerializer2());
        callback.accept(VersionedEventType.PROJECT_STRUCTURE_1_0, new ProjectTreeEventSerializer());
        callback.accept(VersionedEventType.PROJECTS_EVALUATED_1_0, new EmptyEventSerializer2());
        callback.accept(VersionedEventType.PROJECTS_LOADED_1_0, new EmptyStatusEventSerializer());
        callback.accept(VersionedEventType.SETTINGS_EVALUATED_1_0, new EmptyEventSerializer3());
        // TASK_FINISHED appears as 1_0, 1_1, 1_2, 1_3, 1_4, 1_5, 1_6 and 1_8. Each version is
        // registered with a different serializer class and is spread through the list, not grouped
        // together.
        callback.accept(VersionedEventType.TASK_FINISHED_1_0, new TaskOutcomeSerializer4());
        // Left out: TaskStartedSerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_STARTED_1_0, new TaskStartedSerializer());
        callback.accept(VersionedEventType.TEST_FINISHED_1_0, new TaskFinishedEventSerializer());
        // TEST_OUTPUT_1_0 has only this one registration. TEST_STARTED and TEST_FINISHED each have
        // a later version registered below.
        callback.accept(VersionedEventType.TEST_OUTPUT_1_0, new OutputEventSerializer());
        callback.accept(VersionedEventType.TEST_STARTED_1_0, new TestDescriptorEventSerializer());
        // The list is not sorted by event name or version: TASK_FINISHED_1_1 comes after the TEST
        // entries. The callback receives pairs in exactly this textual order.
        callback.accept(VersionedEventType.TASK_FINISHED_1_1, new TaskFinishedSerializer2());
        callback.accept(VersionedEventType.USER_LINK_1_0, new LinkEventSerializer());
        callback.accept(VersionedEventType.USER_NAMED_VALUE_1_0, new UserNamedValueSerializer());
        callback.accept(VersionedEventType.USER_TAG_1_0, new UserTagSerializer());
        callback.accept(VersionedEventType.BUILD_MODES_1_1, new BuildOptionsSerializer2());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_DATA_1_0, new ResolutionResultSerializer());
        // Major versions are plain constants too. CONFIGURATION_RESOLUTION_FINISHED_2_0 and _3_0
        // (VariantResultSerializer2) sit beside _1_0 as independent keys.
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_FINISHED_2_0, new ResultIdSerializer());
        callback.accept(VersionedEventType.TASK_FINISHED_1_2, new TaskFinishedCacheableSerializer());
        // Left out: TaskStartedSerializer2 is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_STARTED_1_1, new TaskStartedSerializer2());
        // Left out: TaskStartedSerializer3 is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_STARTED_1_2, new TaskStartedSerializer3());
        callback.accept(VersionedEventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_0, new FailureEventSerializer2());
        // NETWORK_DOWNLOAD_ACTIVITY_STARTED has versions 1_0, 1_1 and 1_2, and its FINISHED event
        // has 1_0, 1_1 and 1_2. The started and finished events for one version are separate keys.
        callback.accept(VersionedEventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_0, new ContentEventSerializer2());
        callback.accept(VersionedEventType.TASK_FINISHED_1_3, new TaskFinishedCachingSerializer());
        callback.accept(VersionedEventType.BASIC_MEMORY_STATS_1_1, new BasicMemoryStatsSerializer2());
        // BUILD_CACHE_CONFIGURATION_1_0 and _1_1 are registered one after the other, each with its
        // own serializer class.
        callback.accept(VersionedEventType.BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfigurationSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_CONFIGURATION_1_1, new BuildCacheConfiguration11Serializer());
        callback.accept(VersionedEventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_1, new ResultEventSerializer());
        callback.accept(VersionedEventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_1, new DownloadSerializer());
        callback.accept(VersionedEventType.RESOLVED_REQUESTED_TASKS_1_0, new TaskSelectionSerializer2());
        // SCOPE_IDS_1_0 uses BuildIdentitySerializer2, and BUILD_SRC_BUILD_STARTED_1_0 uses
        // BuildIdentitySerializer. Classes with similar names are bound to unrelated keys.
        callback.accept(VersionedEventType.SCOPE_IDS_1_0, new BuildIdentitySerializer2());
        callback.accept(VersionedEventType.TASK_FINISHED_1_4, new TaskFinishedDetailedSerializer());
        // Left out: TaskInputsSummarySerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_INPUTS_SUMMARY_1_0, new TaskInputsSummarySerializer());
        callback.accept(VersionedEventType.TASK_STARTED_1_3, new TestStartedEventSerializer());
        // From here, the build cache events come in started and finished pairs for pack, unpack,
        // remote load and remote store. Later lines add FINISHED 1_1 versions and STARTED 2_0
        // versions for each, and a FINISHED 1_3 for remote store.
        callback.accept(VersionedEventType.BUILD_CACHE_PACK_FINISHED_1_0, new BuildCachePackFinishedSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_PACK_STARTED_1_0, new BuildCachePackStartedSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new LoadResultSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new CacheKeySerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new StoreResultSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new CacheEntrySerializer2());
        callback.accept(VersionedEventType.BUILD_CACHE_UNPACK_FINISHED_1_0, new ArchiveEntryFailureSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_UNPACK_STARTED_1_0, new CacheEntrySerializer());
        callback.accept(VersionedEventType.FILE_REF_ROOTS_1_0, new FileRefRootsSerializer());
        callback.accept(VersionedEventType.PLUGIN_APPLICATION_FINISHED_1_0, new TaskIdSerializer2());
        callback.accept(VersionedEventType.PLUGIN_APPLICATION_STARTED_1_0, new PluginApplicationSerializer());
        callback.accept(VersionedEventType.PROJECT_STRUCTURE_1_1, new ProjectTreeDetailSerializer());
        // IdOnly is built as new ProjectIdSerializer.IdOnly() from outside its enclosing class
        // without an outer instance. That only compiles if IdOnly is a static nested class.
        callback.accept(VersionedEventType.SCRIPT_APPLICATION_FINISHED_1_0, new ProjectIdSerializer.IdOnly());
        callback.accept(VersionedEventType.SCRIPT_APPLICATION_STARTED_1_0, new TargetSerializer());
        callback.accept(VersionedEventType.TASK_GRAPH_CALCULATION_FINISHED_1_0, new TaskSelectionSerializer3());
        callback.accept(VersionedEventType.TASK_GRAPH_CALCULATION_STARTED_1_0, new EmptyEventSerializer4());
        // DAEMON_STATE_1_1 replaces nothing. DAEMON_STATE_1_0 stays registered with
        // DaemonInfoCodec.
        callback.accept(VersionedEventType.DAEMON_STATE_1_1, new DaemonSessionCodec());
        callback.accept(VersionedEventType.ENCODING_1_0, new DefaultCharsetSerializer());
        callback.accept(VersionedEventType.PROJECT_STRUCTURE_1_2, new BuildProjectTreeSerializer());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_STARTED_1_1, new DependencyConfigurationCodec());
        callback.accept(VersionedEventType.PROJECT_EVALUATION_FINISHED_1_1, new BuildFailureSerializer());
        callback.accept(VersionedEventType.PROJECT_EVALUATION_STARTED_1_1, new BuildProjectSerializer2());
        // TASK_STARTED versions 1_3, 1_4, 1_5 and 1_6 each get a separate serializer class. The
        // class names do not mention tasks in a consistent way.
        callback.accept(VersionedEventType.TASK_STARTED_1_4, new OperationStartedEventSerializer());
        callback.accept(VersionedEventType.TASK_FINISHED_1_5, new TaskFinishedOriginSerializer());
        callback.accept(VersionedEventType.TASK_GRAPH_CALCULATION_FINISHED_1_1, new TaskSelectionWithIdSerializer());
        callback.accept(VersionedEventType.TASK_GRAPH_CALCULATION_STARTED_1_1, new IdBuildPathSerializer());
        callback.accept(VersionedEventType.EVALUATE_SETTINGS_FINISHED_1_0, new IdEventSerializer());
        callback.accept(VersionedEventType.EVALUATE_SETTINGS_STARTED_1_0, new BuildPathEventSerializer());
        // LOAD_BUILD_STARTED has a second version, 1_1 with IncludedBuildSerializer, further down.
        // LOAD_BUILD_FINISHED_1_0 has only this entry.
        callback.accept(VersionedEventType.LOAD_BUILD_FINISHED_1_0, new LoadBuildFinishedSerializer());
        callback.accept(VersionedEventType.LOAD_BUILD_STARTED_1_0, new BuildPathSerializer());
        callback.accept(VersionedEventType.LOAD_PROJECTS_FINISHED_1_0, new BuildIdSerializer2());
        callback.accept(VersionedEventType.LOAD_PROJECTS_STARTED_1_0, new ProjectPathSerializer());
        callback.accept(VersionedEventType.OUTPUT_LOG_EVENT_1_1, new OwnedErrorEventSerializer());
        callback.accept(VersionedEventType.OUTPUT_STYLED_TEXT_EVENT_1_1, new OwnedSpansEventSerializer());
        // This is the start of the 1_1 versions of the build cache finished events. Each is added
        // as a new key and does not change the 1_0 lines above.
        callback.accept(VersionedEventType.BUILD_CACHE_PACK_FINISHED_1_1, new BuildCachePackFinishedSerializer2());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1, new LoadFailureIdSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_1, new StoreFailureIdSerializer());
        callback.accept(VersionedEventType.BUILD_CACHE_UNPACK_FINISHED_1_1, new ArchiveEntryFailureIdSerializer());
        callback.accept(VersionedEventType.BUILD_FINISHED_1_1, new FailureIdSerializer());
        callback.accept(VersionedEventType.BUILD_SRC_BUILD_FINISHED_1_0, new LongIdSerializer());
        callback.accept(VersionedEventType.BUILD_SRC_BUILD_STARTED_1_0, new BuildIdentitySerializer());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_DATA_1_1, new ResolutionEventSerializer());
        // EXCEPTION_DATA_1_0 and EXCEPTION_DATA_1_1 (FailureGroupSerializer) both stay registered,
        // so either version constant maps to a serializer.
        callback.accept(VersionedEventType.EXCEPTION_DATA_1_0, new ThrowableGroupSerializer());
        callback.accept(VersionedEventType.NETWORK_DOWNLOAD_ACTIVITY_FINISHED_1_2, new ContentResultSerializer());
        callback.accept(VersionedEventType.OUTPUT_LOG_EVENT_1_2, new FailureEventSerializer3());
        // The execution started and finished events for before-evaluate, after-evaluate,
        // projects-evaluated, projects-loaded and task-graph-when-ready each bind two separate
        // keys to two different classes.
        callback.accept(VersionedEventType.PROJECT_AFTER_EVALUATE_EXECUTION_FINISHED_1_0, new IdEventSerializer2());
        callback.accept(VersionedEventType.PROJECT_AFTER_EVALUATE_EXECUTION_STARTED_1_0, new ProjectIdentitySerializer());
        callback.accept(VersionedEventType.PROJECT_BEFORE_EVALUATE_EXECUTION_FINISHED_1_0, new LongIdEventSerializer());
        callback.accept(VersionedEventType.PROJECT_BEFORE_EVALUATE_EXECUTION_STARTED_1_0, new BuildProjectIdentitySerializer());
        callback.accept(VersionedEventType.PROJECT_EVALUATION_FINISHED_1_2, new FailureIdSerializer2());
        callback.accept(VersionedEventType.PROJECTS_EVALUATED_EXECUTION_FINISHED_1_0, new BuildIdEventSerializer2());
        callback.accept(VersionedEventType.PROJECTS_EVALUATED_EXECUTION_STARTED_1_0, new BuildInfoSerializer());
        callback.accept(VersionedEventType.PROJECTS_LOADED_EXECUTION_FINISHED_1_0, new BuildIdOnlyEventSerializer());
        callback.accept(VersionedEventType.PROJECTS_LOADED_EXECUTION_STARTED_1_0, new BuildPathInfoSerializer());
        callback.accept(VersionedEventType.TASK_GRAPH_WHEN_READY_EXECUTION_FINISHED_1_0, new IdSerializer());
        callback.accept(VersionedEventType.TASK_GRAPH_WHEN_READY_EXECUTION_STARTED_1_0, new IdBuildPathEventSerializer());
        // Left out: TaskRealizationFinishedSerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinishedSerializer());
        // Left out: TaskRealizationStartedSerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_REALIZATION_STARTED_1_0, new TaskRealizationStartedSerializer());
        // Left out: TaskRegistrationFinishedSerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_REGISTRATION_FINISHED_1_0, new TaskRegistrationFinishedSerializer());
        // Left out: TaskRegistrationStartedSerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_REGISTRATION_STARTED_1_0, new TaskRegistrationStartedSerializer());
        callback.accept(VersionedEventType.TEST_FINISHED_1_1, new TaskResultEventSerializer());
        // CONFIGURATION_RESOLUTION_DATA has versions 1_0, 1_1, 1_2, 1_3 and 2_0 in this method,
        // and CONFIGURATION_RESOLUTION_STARTED has 1_0 to 1_3. Each version has its own line.
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_DATA_1_2, new ComponentResultSerializer());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_STARTED_1_2, new ResolvedDependencyConfigurationCodec());
        // DEPRECATED_USAGE_TRACE_DATA, DEPRECATED_USAGE and DEPRECATION_NOTICE each have a 1_0 and
        // a 1_1 registration. The later versions appear further down in the list.
        callback.accept(VersionedEventType.DEPRECATED_USAGE_TRACE_DATA_1_0, new StackTraceBundleCodec());
        callback.accept(VersionedEventType.DEPRECATED_USAGE_1_0, new DeprecationWarningCodec());
        callback.accept(VersionedEventType.DEPRECATION_NOTICE_1_0, new DeprecationSerializer());
        callback.accept(VersionedEventType.EXCEPTION_DATA_1_1, new FailureGroupSerializer());
        callback.accept(VersionedEventType.LIFECYCLE_LISTENER_EXECUTION_FINISHED_1_0, new LifecycleListenerExecutionFinishedSerializer());
        callback.accept(VersionedEventType.LIFECYCLE_LISTENER_EXECUTION_STARTED_1_0, new LifecycleListenerExecutionStartedSerializer());
        callback.accept(VersionedEventType.LOAD_BUILD_STARTED_1_1, new IncludedBuildSerializer());
        callback.accept(VersionedEventType.REPOSITORY_1_0, new TaskEventSerializer2());
        callback.accept(VersionedEventType.SCRIPT_COMPILATION_FINISHED_1_0, new TaskIdSerializer3());
        callback.accept(VersionedEventType.SCRIPT_COMPILATION_STARTED_1_0, new ApplicationSerializer());
        callback.accept(VersionedEventType.TASK_FINISHED_1_6, new TaskFinishedOriginCategorySerializer());
        // Task-input events start here, and TASK_INPUTS_FILE_PROPERTY has a second version, 1_1
        // with AttributesRootsSerializer. TASK_INPUTS_FILE_PROPERTY_ROOT_1_0 is a separate event
        // with its own class.
        callback.accept(VersionedEventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, new TaskInputsFilePropertyRootSerializer());
        callback.accept(VersionedEventType.TASK_INPUTS_FILE_PROPERTY_1_0, new NormalizedRootsSerializer());
        callback.accept(VersionedEventType.TASK_INPUTS_FILE_SNAPSHOT_SETTING_1_0, new EnabledFlagSerializer2());
        callback.accept(VersionedEventType.TASK_INPUTS_IMPLEMENTATION_1_0, new ActionClassLoaderSerializer());
        callback.accept(VersionedEventType.TASK_INPUTS_PROPERTY_NAMES_1_0, new TaskInputsSerializer());
        // Left out: TaskInputsSnapshottingFinishedSerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_INPUTS_SNAPSHOTTING_FINISHED_1_0, new TaskInputsSnapshottingFinishedSerializer());
        // Left out: TaskInputsSnapshottingStartedSerializer is missing: no data model for this type in the files.
        // callback.accept(VersionedEventType.TASK_INPUTS_SNAPSHOTTING_STARTED_1_0, new TaskInputsSnapshottingStartedSerializer());
        callback.accept(VersionedEventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, new TaskInputsValuePropertiesSerializer());
        callback.accept(VersionedEventType.TASK_STARTED_1_5, new ProjectEventSerializer());
        // COLLECTION_CALLBACK_DATA_1_0 goes to ExecutionGroupSerializer and
        // ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0 to ExecutionsSerializer. Both class names
        // mention executions, but they are bound to different keys.
        callback.accept(VersionedEventType.COLLECTION_CALLBACK_DATA_1_0, new ExecutionGroupSerializer());
        callback.accept(VersionedEventType.DEPRECATED_USAGE_TRACE_DATA_1_1, new StackTraceFragmentBundleCodec());
        callback.accept(VersionedEventType.DEPRECATED_USAGE_1_1, new ProblemEventSerializer());
        callback.accept(VersionedEventType.ANNOTATION_PROCESSOR_EXECUTION_DATA_1_0, new ExecutionsSerializer());
        callback.accept(VersionedEventType.ANNOTATION_PROCESSOR_1_0, new TypeSerializer2());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_DATA_1_3, new VariantResultSerializer());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_STARTED_1_3, new ProjectBuildScriptCodec());
        callback.accept(VersionedEventType.NETWORK_DOWNLOAD_ACTIVITY_STARTED_1_2, new DownloadOwnerSerializer());
        callback.accept(VersionedEventType.TASK_ACTION_FINISHED_1_0, new BuildIdSerializer3());
        callback.accept(VersionedEventType.TASK_ACTION_STARTED_1_0, new TaskPairSerializer());
        // CONFIGURATION_RESOLUTION_DATA_2_0 and CONFIGURATION_RESOLUTION_FINISHED_3_0 are the
        // highest versions of those events in this method.
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_DATA_2_0, new ResolvedGraphSerializer());
        callback.accept(VersionedEventType.CONFIGURATION_RESOLUTION_FINISHED_3_0, new VariantResultSerializer2());
        callback.accept(VersionedEventType.PLANNED_TASK_1_0, new TaskEventSerializer());
        callback.accept(VersionedEventType.DEPRECATION_NOTICE_1_1, new DeprecationWithDocumentationSerializer());
        // These settings events each have a single 1_0 version: upload, configuration cache,
        // file-system watching and user capture.
        callback.accept(VersionedEventType.BUILD_SCAN_UPLOAD_SETTINGS_1_0, new UploadSettingsSerializer());
        callback.accept(VersionedEventType.CONFIGURATION_CACHE_SETTINGS_1_0, new ConfigurationCacheCodec());
        callback.accept(VersionedEventType.FILE_SYSTEM_WATCHING_SETTINGS_1_0, new FileSystemWatchingSettingsSerializer());
        callback.accept(VersionedEventType.USER_CAPTURE_SETTINGS_1_0, new LoggingSettingsSerializer());
        callback.accept(VersionedEventType.TASK_INPUTS_FILE_PROPERTY_1_1, new AttributesRootsSerializer());
        // Most serializers from here on carry the version digits in their class names, for example
        // TestTaskConfiguration10Serializer for TEST_TASK_CONFIGURATION_1_0. TEST_STARTED_1_3 does
        // not follow that pattern: it uses TestDescriptorEventSerializer2.
        callback.accept(VersionedEventType.TEST_TASK_CONFIGURATION_1_0, new TestTaskConfiguration10Serializer());
        callback.accept(VersionedEventType.TEST_DISCOVERY_STARTED_1_0, new TestDiscoveryStarted10Serializer());
        callback.accept(VersionedEventType.TEST_DISCOVERY_FINISHED_1_0, new TestDiscoveryFinished10Serializer());
        callback.accept(VersionedEventType.TEST_DISTRIBUTION_CONFIGURATION_1_0, new TestDistributionConfiguration10Serializer());
        callback.accept(VersionedEventType.TEST_EXECUTOR_ASSIGNED_1_0, new TestExecutorAssigned10Serializer());
        callback.accept(VersionedEventType.TEST_EXECUTOR_RELEASED_1_0, new TestExecutorReleased10Serializer());
        callback.accept(VersionedEventType.REMOTE_TEST_EXECUTORS_REQUESTED_1_0, new RemoteTestExecutorsRequested10Serializer());
        callback.accept(VersionedEventType.TEST_STARTED_1_3, new TestDescriptorEventSerializer2());
        callback.accept(VersionedEventType.PTS_TASK_SELECTION_STARTED_1_1, new PtsTaskSelectionStarted11Serializer());
        callback.accept(VersionedEventType.TEST_SELECTION_FINISHED_1_1, new TestSelectionFinished11Serializer());
        // Local build cache load and store events are registered here, separate from the remote
        // entries above, and they do not reuse those serializer classes.
        callback.accept(VersionedEventType.BUILD_CACHE_LOCAL_LOAD_STARTED_1_0, new BuildCacheLocalLoadStarted10Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0, new BuildCacheLocalLoadFinished10Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_LOCAL_STORE_STARTED_1_0, new BuildCacheLocalStoreStarted10Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_LOCAL_STORE_FINISHED_1_0, new BuildCacheLocalStoreFinished10Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_DISABLED_1_0, new BuildCacheRemoteDisabled10Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_PACK_STARTED_2_0, new BuildCachePackStarted20Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_UNPACK_STARTED_2_0, new BuildCacheUnpackStarted20Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_LOAD_STARTED_2_0, new BuildCacheRemoteLoadStarted20Serializer());
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_STORE_STARTED_2_0, new BuildCacheRemoteStoreStarted20Serializer());
        // BUILD_CACHE_REMOTE_STORE_FINISHED_1_3 is the third active version of that event, after
        // 1_0 and 1_1.
        callback.accept(VersionedEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_3, new BuildCacheRemoteStoreFinished13Serializer());
        callback.accept(VersionedEventType.PLANNED_TRANSFORM_STEP_STARTED_1_0, new PlannedTransformStepStarted10Serializer());
        callback.accept(VersionedEventType.PLANNED_TRANSFORM_STEP_FINISHED_1_1, new PlannedTransformStepFinished11Serializer());
        callback.accept(VersionedEventType.TASK_GRAPH_CALCULATION_STARTED_1_2, new TaskGraphCalculationStarted12Serializer());
        callback.accept(VersionedEventType.TASK_GRAPH_CALCULATION_FINISHED_1_2, new TaskGraphCalculationFinished12Serializer());
        callback.accept(VersionedEventType.PLANNED_NODE_1_0, new PlannedNode10Serializer());
        callback.accept(VersionedEventType.JAVA_TOOLCHAIN_1_0, new JavaToolchain10Serializer());
        callback.accept(VersionedEventType.JAVA_TOOLCHAIN_USAGE_1_0, new JavaToolchainUsage10Serializer());
        callback.accept(VersionedEventType.BUILD_SRC_BUILD_STARTED_1_1, new BuildSrcBuildStarted11Serializer());
        // Configuration cache store and load pair a STARTED 1_0 with a FINISHED 1_1. The started
        // and finished versions of one operation don't have to match.
        callback.accept(VersionedEventType.CONFIGURATION_CACHE_STORE_STARTED_1_0, new ConfigurationCacheStoreStarted10Serializer());
        callback.accept(VersionedEventType.CONFIGURATION_CACHE_STORE_FINISHED_1_1, new ConfigurationCacheStoreFinished11Serializer());
        callback.accept(VersionedEventType.CONFIGURATION_CACHE_LOAD_STARTED_1_0, new ConfigurationCacheLoadStarted10Serializer());
        callback.accept(VersionedEventType.CONFIGURATION_CACHE_LOAD_FINISHED_1_1, new ConfigurationCacheLoadFinished11Serializer());
        callback.accept(VersionedEventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_STARTED_1_0, new ConfigurationCacheCheckFingerprintStarted10Serializer());
        callback.accept(VersionedEventType.CONFIGURATION_CACHE_CHECK_FINGERPRINT_FINISHED_1_0, new ConfigurationCacheCheckFingerprintFinished10Serializer());
        // Transform events cover the request, the start and finish of execution and of action, and
        // a skipped event. Each is its own key.
        callback.accept(VersionedEventType.TRANSFORM_EXECUTION_REQUEST_1_0, new TransformExecutionRequest10Serializer());
        callback.accept(VersionedEventType.TRANSFORM_EXECUTION_STARTED_1_0, new TransformExecutionStarted10Serializer());
        callback.accept(VersionedEventType.TRANSFORM_ACTION_STARTED_1_0, new TransformActionStarted10Serializer());
        callback.accept(VersionedEventType.TRANSFORM_ACTION_FINISHED_1_0, new TransformActionFinished10Serializer());
        callback.accept(VersionedEventType.TRANSFORM_EXECUTION_FINISHED_1_1, new TransformExecutionFinished11Serializer());
        callback.accept(VersionedEventType.TRANSFORM_EXECUTION_SKIPPED_1_0, new TransformExecutionSkipped10Serializer());
        // RESOURCE_USAGE_2_0 is the only version of that event registered in this method.
        callback.accept(VersionedEventType.RESOURCE_USAGE_2_0, new ResourceUsage20Serializer());
        callback.accept(VersionedEventType.TASK_FINISHED_1_8, new TaskFinished18Serializer());
        callback.accept(VersionedEventType.TASK_STARTED_1_6, new TaskStarted16Serializer());
        callback.accept(VersionedEventType.TASK_REALIZATION_STARTED_1_1, new TaskRealizationStarted11Serializer());
        // This is the last accept call. Once the method returns, the callback has received every
        // pair in this list. Give each new key a constant not already used in an active line; what
        // a repeated key would do depends on the callback.
        callback.accept(VersionedEventType.TASK_REALIZATION_FINISHED_1_0, new TaskRealizationFinished10Serializer());
    }
}
