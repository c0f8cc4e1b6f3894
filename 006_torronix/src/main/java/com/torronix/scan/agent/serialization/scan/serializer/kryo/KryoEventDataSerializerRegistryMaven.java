/*
 * Declares which serializer handles each Maven scan event type. The constructor ties the registry
 * to the MavenEventType enum through the superclass. registerSerializers then hands the supplied
 * callback 71 pairs, each made of one enum constant and a newly constructed serializer. Several
 * event kinds appear in more than one version, for example 1_0 and 1_1. Each version is its own
 * key with its own serializer class, so changing one version's encoding never touches another's.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;
import com.torronix.scan.agent.serialization.scan.types.MavenEventType;

import java.util.function.BiConsumer;

/**
 * Marked with the Keep annotation and declared final. It only fills in the type-to-serializer
 * pairs, and any other behaviour comes from SerializerRegistry.
 */
@Keep
public final class KryoEventDataSerializerRegistryMaven extends SerializerRegistry<MavenEventType> {
    /**
     * Passing MavenEventType.class lets the superclass work with this specific enum type, which is
     * generic over MavenEventType.
     */
    public KryoEventDataSerializerRegistryMaven() {
        super(MavenEventType.class);
    }

    /**
     * Each accept call pairs a constant with a serializer created right there. A fresh set of
     * instances is therefore built every time this method runs. To support a new event type or
     * version, add one accept call with its matching serializer class; a missing pair means that
     * type gets no serializer from this method.
     */
    @Override
    protected void registerSerializers(BiConsumer<MavenEventType, EventDataSerializer<?>> callback) {
        callback.accept(MavenEventType.MVN_BASIC_MEMORY_STATS_1_0, new MemoryUsageSerializer());
        callback.accept(MavenEventType.MVN_BUILD_AGENT_1_0, new HostInfoSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_CONFIGURATION_1_0, new BuildCacheConfigSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_PACK_FINISHED_1_0, new ArchiveInfoEventSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_PACK_STARTED_1_0, new TaskKeyEventSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, new CacheHitEventSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_REMOTE_LOAD_STARTED_1_0, new GoalKeyEventSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, new BuildCacheRemoteStoreFinishedSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_REMOTE_STORE_STARTED_1_0, new BuildCacheRemoteStoreStartedSerializer());
        // The unpack finished and started events use dedicated serializer classes. They are listed
        // next to the other build cache pack, load and store pairs.
        callback.accept(MavenEventType.MVN_BUILD_CACHE_UNPACK_FINISHED_1_0, new BuildCacheUnpackFinishedSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_UNPACK_STARTED_1_0, new BuildCacheUnpackStartedSerializer());
        callback.accept(MavenEventType.MVN_BUILD_FINISHED_1_0, new BuildFinishedSerializer());
        callback.accept(MavenEventType.MVN_BUILD_MODES_1_0, new BuildModesSerializer());
        callback.accept(MavenEventType.MVN_BUILD_REQUESTED_GOALS_1_0, new BuildRequestedGoalsSerializer());
        callback.accept(MavenEventType.MVN_BUILD_STARTED_1_0, new BuildStartedSerializer());
        callback.accept(MavenEventType.MVN_ENCODING_1_0, new CharsetSerializer());
        callback.accept(MavenEventType.MVN_EXCEPTION_DATA_1_0, new ExceptionGroupSerializer());
        // Execution finished is paired with NoFieldsEventSerializer, which is distinct from the
        // serializer used for execution started on the next line.
        callback.accept(MavenEventType.MVN_EXECUTION_FINISHED_1_0, new NoFieldsEventSerializer());
        callback.accept(MavenEventType.MVN_EXECUTION_STARTED_1_0, new ExecutionStartedEventSerializer());
        callback.accept(MavenEventType.MVN_FILE_REF_ROOTS_1_0, new RootPathsEventSerializer());
        // Version 1_0 of goal execution finished. Its 1_1 version is registered further down with
        // a different class, TimedTaskOutcomeSerializer.
        callback.accept(MavenEventType.MVN_GOAL_EXECUTION_FINISHED_1_0, new TaskOutcomeSerializer());
        callback.accept(MavenEventType.MVN_GOAL_EXECUTION_STARTED_1_0, new MojoExecutionSerializer());
        // Version 1_0 of input fingerprinting finished. The 1_1 version later uses
        // TaskExecutionSerializer, so the two wire formats are kept apart.
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_FINGERPRINTING_FINISHED_1_0, new GoalSerializer());
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_FINGERPRINTING_STARTED_1_0, new GoalExecutionSerializer());
        callback.accept(MavenEventType.MVN_HARDWARE_1_0, new ProcessorCountSerializer());
        callback.accept(MavenEventType.MVN_JVM_1_0, new JavaRuntimeSerializer());
        callback.accept(MavenEventType.MVN_LOCALITY_1_0, new LocaleSerializer());
        callback.accept(MavenEventType.MVN_OS_1_0, new PlatformSerializer());
        callback.accept(MavenEventType.MVN_PLUGIN_APPLICATION_1_0, new PluginProjectSerializer());
        callback.accept(MavenEventType.MVN_PLUGIN_1_0, new GoalSerializer2());
        callback.accept(MavenEventType.MVN_PROJECT_FINISHED_1_0, new TaskOutcomeSerializer2());
        callback.accept(MavenEventType.MVN_PROJECT_STARTED_1_0, new TaskIdSerializer());
        // Version 1_0 of project structure. The 1_1 version is registered with
        // BuildProjectSerializer, and each version key needs its own entry.
        callback.accept(MavenEventType.MVN_PROJECT_STRUCTURE_1_0, new ProjectsSerializer());
        // Version 1_0 of scope ids. The 1_1 version maps to WorkspaceSerializer further down.
        callback.accept(MavenEventType.MVN_SCOPE_IDS_1_0, new BuildInvocationSerializer());
        // The settings and toolchains start and finish events each get their own serializer class
        // across these four lines, one per event type.
        callback.accept(MavenEventType.MVN_SETTINGS_FINISHED_1_0, new PlaceholderSerializer());
        callback.accept(MavenEventType.MVN_SETTINGS_STARTED_1_0, new SentinelSerializer());
        callback.accept(MavenEventType.MVN_TOOLCHAINS_FINISHED_1_0, new NullEventSerializer());
        callback.accept(MavenEventType.MVN_TOOLCHAINS_STARTED_1_0, new BlankEventSerializer());
        callback.accept(MavenEventType.MVN_USER_LINK_1_0, new LabelUrlSerializer());
        callback.accept(MavenEventType.MVN_USER_NAMED_VALUE_1_0, new KeyValueSerializer3());
        callback.accept(MavenEventType.MVN_USER_TAG_1_0, new TagEventSerializer());
        // The local build cache load and store events follow the same started and finished pairing
        // as the remote ones above. Each of the four constants has its own class.
        callback.accept(MavenEventType.MVN_BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0, new CacheLoadEventSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_LOCAL_LOAD_STARTED_1_0, new GoalCacheKeySerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_LOCAL_STORE_FINISHED_1_0, new CacheStoreEventSerializer());
        callback.accept(MavenEventType.MVN_BUILD_CACHE_LOCAL_STORE_STARTED_1_0, new CacheArchiveEventSerializer());
        // These entries add versions and event types beyond the first block. The 1_1 constants
        // here sit beside their 1_0 counterparts, which remain registered.
        callback.accept(MavenEventType.MVN_GOAL_EXECUTION_FINISHED_1_1, new TimedTaskOutcomeSerializer());
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_FILE_FINGERPRINT_SETTING_1_0, new EnabledFlagSerializer());
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_FILE_PROPERTY_ROOT_1_0, new FileTreeSerializer());
        // Version 1_0 of the file property input. Its 1_1 version is the last entry, mapped to
        // GoalInputsFilePropertySerializer.
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_FILE_PROPERTY_1_0, new SnapshotSerializer());
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_FINGERPRINTING_FINISHED_1_1, new TaskExecutionSerializer());
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_IMPLEMENTATION_1_0, new ClassLoaderSerializer());
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_PROPERTY_NAMES_1_0, new FileInputsSerializer());
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_VALUE_PROPERTIES_1_0, new HashListSerializer());
        callback.accept(MavenEventType.MVN_OUTPUT_STYLED_TEXT_1_0, new OwnedSpansSerializer());
        callback.accept(MavenEventType.MVN_SCOPE_IDS_1_1, new WorkspaceSerializer());
        callback.accept(MavenEventType.MVN_TEST_CAPTURE_SETTING_1_0, new CaptureDisabledSerializer());
        callback.accept(MavenEventType.MVN_TEST_FINISHED_1_0, new TaskOutcomeSerializer3());
        callback.accept(MavenEventType.MVN_TEST_STARTED_1_0, new TestSerializer());
        // The dependency resolution data, finished and started events, plus the repository policy
        // and repository events, each map to a separate class. Resolution download and duration
        // events are added a few lines later.
        callback.accept(MavenEventType.MVN_DEPENDENCY_RESOLUTION_DATA_1_0, new DependencyResolutionDataSerializer());
        callback.accept(MavenEventType.MVN_DEPENDENCY_RESOLUTION_FINISHED_1_0, new ResultSerializer());
        callback.accept(MavenEventType.MVN_DEPENDENCY_RESOLUTION_STARTED_1_0, new ProjectIdSerializer());
        callback.accept(MavenEventType.MVN_REPOSITORY_POLICY_1_0, new CachePolicySerializer());
        callback.accept(MavenEventType.MVN_REPOSITORY_1_0, new RepositorySerializer());
        callback.accept(MavenEventType.MVN_BUILD_SCAN_UPLOAD_SETTINGS_1_0, new BuildScanUploadSettingsSerializer());
        callback.accept(MavenEventType.MVN_PROJECT_STRUCTURE_1_1, new BuildProjectSerializer());
        callback.accept(MavenEventType.MVN_DEPENDENCY_RESOLUTION_DOWNLOAD_FINISHED_1_0, new TaskFailureSerializer());
        callback.accept(MavenEventType.MVN_DEPENDENCY_RESOLUTION_DOWNLOAD_STARTED_1_0, new LinkSerializer());
        callback.accept(MavenEventType.MVN_DEPENDENCY_RESOLUTION_DURATION_SUMMARY_1_0, new TimingSerializer());
        callback.accept(MavenEventType.MVN_TEST_OUTPUT_1_0, new OutputSerializer());
        callback.accept(MavenEventType.MVN_USER_CAPTURE_SETTINGS_1_0, new BuildOptionsSerializer3());
        // The final pairing registers the 1_1 file property version, which brings the total to 71
        // entries.
        callback.accept(MavenEventType.MVN_GOAL_INPUTS_FILE_PROPERTY_1_1, new GoalInputsFilePropertySerializer());
    }
}
