/*
 * Checks that scan event streams come back unchanged after being written and read. Each round-trip
 * test builds a list of ScanEvent objects for Maven, Bazel or Gradle and serializes it with
 * ScanSerializer into a byte array. It then reads the array back through KryoScanEventReader and
 * decodes each payload with the server's KryoEventSerializer. Originals and decoded events are
 * compared as strings of type, timestamp, end timestamp, ordinal and data, so both must render the
 * same through toString. A separate test reads a Format.V1 stream as raw UTF-8 JSON, and the last
 * tests alter an empty stream's bytes or set a size limit smaller than one event, expecting the
 * reader to throw.
 */
package com.torronix.scan.server.eventstream;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.agent.serialization.scan.serializer.ScanSerializer;
import com.torronix.scan.agent.serialization.scan.types.BazelEventType;
import com.torronix.scan.agent.serialization.scan.types.MavenEventType;
import com.torronix.scan.buildevent.BuildFinished;
import com.torronix.scan.buildevent.BuildRequestedGoals;
import com.torronix.scan.buildevent.BuildStarted;
import com.torronix.scan.buildevent.MavenHardware;
import com.torronix.scan.buildevent.MavenUserNamedValue;
import com.torronix.scan.buildevent.MavenUserTag;
import com.torronix.scan.buildevent.MvnGoalInputsFileProperty;
import com.torronix.scan.bzl.actions.CriticalPath;
import com.torronix.scan.bzl.buildevent.BzlBuildFinished;
import com.torronix.scan.bzl.buildevent.BzlBuildPhaseStarted;
import com.torronix.scan.bzl.buildevent.BzlBuildStarted;
import com.torronix.scan.bzl.file.BzlFile;
import com.torronix.scan.bzl.file.BzlNamedSetOfFiles;
import com.torronix.scan.bzl.file.FilePath;
import com.torronix.scan.bzl.file.FileUri;
import com.torronix.scan.eventmodel.AndroidPluginApplied_1_0;
import com.torronix.scan.eventmodel.BasicMemoryStats_1_1;
import com.torronix.scan.eventmodel.BuildCacheConfiguration_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_0;
import com.torronix.scan.eventmodel.BuildFinished_1_0;
import com.torronix.scan.eventmodel.BuildStarted_1_0;
import com.torronix.scan.eventmodel.ExceptionData_1_0;
import com.torronix.scan.eventmodel.ExceptionData_1_1;
import com.torronix.scan.eventmodel.FileRefRoots_1_0;
import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.TaskFinished_1_3;
import com.torronix.scan.eventmodel.TaskFinished_1_4;
import com.torronix.scan.eventmodel.TaskFinished_1_5;
import com.torronix.scan.eventmodel.TaskFinished_1_8;
import com.torronix.scan.eventmodel.BuildCacheArtifactRejectedReason_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_3;
import com.torronix.scan.eventmodel.TaskRealizationFinished_1_0;
import com.torronix.scan.eventmodel.TaskRealizationStarted_1_1;
import com.torronix.scan.eventmodel.TaskStarted_1_6;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.eventmodel.TaskInputsFilePropertyRoot_1_0;
import com.torronix.scan.eventmodel.TaskInputsValueProperties_1_0;
import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.ConfigurationResolutionFinished_1_0;
import com.torronix.scan.eventmodel.Repository_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackExecutionAggregate_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRefType_1;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;
import com.torronix.scan.eventmodel.dependencies.Attribute_1_0;
import com.torronix.scan.eventmodel.dependencies.Capability_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_1;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionReason_1;
import com.torronix.scan.eventmodel.dependencies.Component_1_0;
import com.torronix.scan.eventmodel.dependencies.Component_2_2;
import com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_1_0;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_3;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.Variant_1_0;
import com.torronix.scan.eventmodel.android.AndroidPluginType_1;
import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.exception.Exception_2_0;
import com.torronix.scan.eventmodel.exception.Exception_3_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.memory.MemoryPoolSnapshot_1_0;
import com.torronix.scan.eventmodel.project.Project_2_2;
import com.torronix.scan.eventmodel.task.TaskInputsFilePropertyRootChild_1_0;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.eventmodel.task.TaskOutputCachingDisabledReason_1;
import com.torronix.scan.model.aborted.AbortTarget;
import com.torronix.scan.model.aborted.BzlAborted;
import com.torronix.scan.model.aborted.TypedId;
import com.torronix.scan.model.event.TaskFinishedEvent2;
import com.torronix.scan.agent.serialization.scan.serializer.EventSerializer;
import com.torronix.scan.server.serialization.Format;
import com.torronix.scan.server.serialization.codec.KryoEventSerializer;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Every round-trip test follows the same path: write, then readBack, then compare with describe. A
 * test passes only if the decoded list matches the original list in count, order and text.
 */
class ScanFormatRoundTripTest {

    /**
     * One decoder is shared by all tests. readBack gives it each payload buffer with the type the
     * reader reported, and it returns the object compared against the one written.
     */
    private static final KryoEventSerializer DECODER = new KryoEventSerializer();

    /**
     * Maven round trip over the Maven event classes imported above, including values that push at
     * ordering, escaping and duplicates.
     */
    @Test
    void mavenEventsRoundTripThroughWriterReaderAndRegistry() {
        // The second tag contains a literal backslash and has an end timestamp of 1010. Ordinals
        // jump from 2 to 7, and the goals list holds "clean" twice, so order and duplicates must
        // survive unchanged.
        List<ScanEvent<?>> events = Arrays.asList(
            new ScanEvent<>(MavenEventType.MVN_BUILD_STARTED_1_0, 1000, null, 0, new BuildStarted()),
            new ScanEvent<>(MavenEventType.MVN_USER_TAG_1_0, 1000, null, 1, new MavenUserTag("ci")),
            new ScanEvent<>(MavenEventType.MVN_USER_TAG_1_0, 1005, 1010L, 2, new MavenUserTag("ci\\nightly")),
            new ScanEvent<>(MavenEventType.MVN_USER_NAMED_VALUE_1_0, 1020, null, 7, new MavenUserNamedValue("branch", "main")),
            new ScanEvent<>(MavenEventType.MVN_HARDWARE_1_0, 1030, null, 8, new MavenHardware(8)),
            new ScanEvent<>(MavenEventType.MVN_BUILD_REQUESTED_GOALS_1_0, 1040, null, 9, new BuildRequestedGoals(Arrays.asList("clean", "install", "clean"))),
            new ScanEvent<>(MavenEventType.MVN_GOAL_INPUTS_FILE_PROPERTY_1_0, 1050, null, 10, new MvnGoalInputsFileProperty(3, "ABSOLUTE_PATH", new byte[]{1, 2}, Arrays.asList(4L, 5L))),
            new ScanEvent<>(MavenEventType.MVN_BUILD_FINISHED_1_0, 2000, null, 11, new BuildFinished(true, Arrays.asList(3L, 4L))));

        // A 4096-byte limit is far above the size of these events, so the size check never
        // applies. The result holds one description per decoded event, in stream order.
        List<String> read = readBack(write(BuildToolType.MAVEN, events), 4096);

        // Comparing the whole lists checks count and order as well as content, so a dropped,
        // repeated or reordered event fails here.
        assertEquals(describe(events), read);
    }

    /**
     * Bazel round trip, written with BuildToolType.BAZEL in the agent version given to the
     * serializer.
     */
    @Test
    void bazelEventsRoundTripThroughWriterReaderAndRegistry() {
        // The named set of files holds one file of each location form: a FileUri, a FilePath and a
        // null location with id 0. The critical path ids 3 then 1 are out of numeric order, so
        // their order must survive.
        List<ScanEvent<?>> events = Arrays.asList(
            new ScanEvent<>(BazelEventType.BZL_BUILD_STARTED_1_0, 500, null, 1, new BzlBuildStarted("build", "/work/space")),
            new ScanEvent<>(BazelEventType.BZL_BUILD_PHASE_STARTED_1_0, 510, null, 2, new BzlBuildPhaseStarted("analysis")),
            new ScanEvent<>(BazelEventType.BZL_NAMED_SET_OF_FILES_1_0, 520, 530L, 3, new BzlNamedSetOfFiles(7, Arrays.asList(
                new BzlFile(1, "a.jar", new FileUri("file:///a.jar")),
                new BzlFile(2, "b.jar", new FilePath("out/b.jar")),
                new BzlFile(0, "c.txt", null)), Arrays.asList(5L))),
            new ScanEvent<>(BazelEventType.BZL_CRITICAL_PATH_1_0, 540, null, 4, new CriticalPath(Arrays.asList(3L, 1L))),
            new ScanEvent<>(BazelEventType.BZL_ABORTED_1_0, 550, null, 5, new BzlAborted(new TypedId(AbortTarget.TARGET, "//app:lib"), 2, "interrupted")),
            new ScanEvent<>(BazelEventType.BZL_BUILD_FINISHED_1_0, 600, null, 6, new BzlBuildFinished(true)));

        // Same write, read and compare chain as the Maven test, in a single expression.
        assertEquals(describe(events), readBack(write(BuildToolType.BAZEL, events), 4096));
    }

    @Test
    void gradleEventsRoundTripThroughWriterReaderAndRegistry() {
        ExceptionTree_1_0 failure = new ExceptionTree_1_0(Arrays.asList(new Exception_2_0("java.lang.IllegalStateException", "boom",
            Arrays.asList(new StackFrame_1_0("a.B", "run", "B.java", 12), new StackFrame_1_0("a.B", "main", null, 0)),
            Arrays.asList(1), Collections.singletonMap("k", "v"), Arrays.asList("a.Marker")),
            new Exception_2_0("java.io.IOException", null, Arrays.asList(), Arrays.asList(), Collections.emptyMap(), Arrays.asList())));
        // Three events share ordinal 4 and two share timestamp 199, so the stream must accept
        // repeated ordinals and timestamps. Also covered are a null named value, a repeated
        // "changed" entry, an empty byte array and a cache connector with every nullable field
        // null.
        List<ScanEvent<?>> events = Arrays.asList(
            new ScanEvent<>(VersionedEventType.BUILD_STARTED_1_0, 100, null, 0, new BuildStarted_1_0()),
            new ScanEvent<>(VersionedEventType.USER_TAG_1_0, 110, null, 1, new UserTag_1_0("CI")),
            new ScanEvent<>(VersionedEventType.USER_NAMED_VALUE_1_0, 120, null, 2, new UserNamedValue_1_0("branch", null)),
            new ScanEvent<>(VersionedEventType.TASK_FINISHED_1_0, 130, 140L, 3, new TaskFinished_1_0(7, ":compileJava", TaskOutcome_1.FROM_CACHE)),
            new ScanEvent<>(VersionedEventType.TASK_FINISHED_1_4, 150, null, 4, new TaskFinished_1_4(8, ":test", TaskOutcome_1.SUCCESS, null, false,
                TaskOutputCachingDisabledReason_1.NO_OUTPUTS_DECLARED, "no outputs", "b1", true, Arrays.asList("changed", "changed"))),
            // A cacheable task has no caching-disabled reason; the first reason has ordinal 0.
            new ScanEvent<>(VersionedEventType.TASK_FINISHED_1_3, 151, null, 4, new TaskFinished_1_3(9, ":jar", TaskOutcome_1.SUCCESS, null, true, null, null)),
            new ScanEvent<>(VersionedEventType.TASK_FINISHED_1_5, 152, null, 4, new TaskFinished_1_5(10, ":jar", TaskOutcome_1.SUCCESS, null, false,
                TaskOutputCachingDisabledReason_1.BUILD_CACHE_NOT_ENABLED, null, null, null, false, Arrays.asList())),
            new ScanEvent<>(VersionedEventType.BASIC_MEMORY_STATS_1_1, 160, null, 5, new BasicMemoryStats_1_1(10, 0, 30,
                Arrays.asList(new MemoryPoolSnapshot_1_0("Eden", true, 0, 5, 6, 7), new MemoryPoolSnapshot_1_0("Metaspace", false, 1, 2, 3, 0)), 9)),
            new ScanEvent<>(VersionedEventType.TASK_INPUTS_FILE_PROPERTY_ROOT_1_0, 170, null, 6, new TaskInputsFilePropertyRoot_1_0(3,
                new FileRef_1_0(FileRefRootType_1.GRADLE_USER_HOME, "caches/a"), null,
                Arrays.asList(new TaskInputsFilePropertyRootChild_1_0("a", null, null), new TaskInputsFilePropertyRootChild_1_0("b.txt", new byte[]{1, 2}, 0)))),
            new ScanEvent<>(VersionedEventType.BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0, 180, null, 7, new BuildCacheRemoteLoadFinished_1_0(4, true, 2048L, null)),
            new ScanEvent<>(VersionedEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_0, 190, null, 8, new BuildCacheRemoteStoreFinished_1_0(5, null, failure)),
            new ScanEvent<>(VersionedEventType.FILE_REF_ROOTS_1_0, 195, null, 9, new FileRefRoots_1_0(Collections.singletonMap(FileRefRootType_1.WORKSPACE, "/w"))),
            new ScanEvent<>(VersionedEventType.TASK_INPUTS_VALUE_PROPERTIES_1_0, 196, null, 10, new TaskInputsValueProperties_1_0(6, Arrays.asList(new byte[]{3}, new byte[0]))),
            new ScanEvent<>(VersionedEventType.TEST_FINISHED_1_0, 197, null, 11, new TaskFinishedEvent2(8, 12, true, false, failure)),
            new ScanEvent<>(VersionedEventType.ANDROID_PLUGIN_APPLIED_1_0, 198, null, 12, new AndroidPluginApplied_1_0(":app", "8.2", AndroidPluginType_1.LIBRARY)),
            new ScanEvent<>(VersionedEventType.EXCEPTION_DATA_1_0, 199, null, 13, new ExceptionData_1_0(
                Collections.singletonMap(1L, new Exception_3_0("a.Boom", null, 2, Arrays.asList(3L), Collections.singletonMap("k", "v"), Arrays.asList())),
                Collections.singletonMap(2L, new StackTrace_1_0(Arrays.asList(4L, 5L))),
                Collections.singletonMap(4L, new StackFrame_1_0("a.B", "run", "B.java", 12)))),
            new ScanEvent<>(VersionedEventType.BUILD_CACHE_CONFIGURATION_1_0, 199, null, 14, new BuildCacheConfiguration_1_0(
                new BuildCacheConnector_1_0("HTTP", "a.Http", Collections.singletonMap("url", "http://cache"), true, true),
                new BuildCacheConnector_1_0(null, null, null, null, false))),
            new ScanEvent<>(VersionedEventType.BUILD_FINISHED_1_0, 200, null, 15, new BuildFinished_1_0(failure)));

        // The Gradle stream is written with BuildToolType.GRADLE, as are the other Gradle tests
        // below.
        assertEquals(describe(events), readBack(write(BuildToolType.GRADLE, events), 4096));
    }

    /**
     * Round trip for task realization, start and finish events, including the newest
     * TaskFinished_1_8 shape.
     */
    @Test
    void gradleTaskExecutionAndRealizationEventsRoundTrip() {
        // The same parent reference is used by the realization event and the second TaskStarted.
        // The first TaskStarted passes null, so both a present and an absent parent are covered.
        ConfigurationParentRef_1_0 parent = new ConfigurationParentRef_1_0(ConfigurationRefType_1.TASK, 3);
        // The two TaskFinished_1_8 events differ in most fields. The first is FROM_CACHE with a
        // byte array and a duration. The second leaves those null and fills the string fields
        // instead.
        List<ScanEvent<?>> events = Arrays.asList(
            new ScanEvent<>(VersionedEventType.TASK_REALIZATION_STARTED_1_1, 100, null, 0, new TaskRealizationStarted_1_1(4, ":", ":jar", false, true, parent)),
            new ScanEvent<>(VersionedEventType.TASK_REALIZATION_FINISHED_1_0, 101, null, 1, new TaskRealizationFinished_1_0(4)),
            new ScanEvent<>(VersionedEventType.TASK_STARTED_1_6, 110, null, 2, new TaskStarted_1_6(4, ":", ":jar", "org.gradle.api.tasks.bundling.Jar", null)),
            new ScanEvent<>(VersionedEventType.TASK_STARTED_1_6, 111, null, 3, new TaskStarted_1_6(5, ":", ":jar", "a.Jar", parent)),
            new ScanEvent<>(VersionedEventType.TASK_FINISHED_1_8, 120, null, 4, new TaskFinished_1_8(4, ":jar", TaskOutcome_1.FROM_CACHE, null, true, null, null,
                "b1", new byte[]{1, 2}, 30L, false, Arrays.asList("changed"), null)),
            new ScanEvent<>(VersionedEventType.TASK_FINISHED_1_8, 121, null, 5, new TaskFinished_1_8(5, ":jar", TaskOutcome_1.AVOIDED_FOR_UNKNOWN_REASON, "OTHER", false, "UNKNOWN",
                "not determined", null, null, null, true, Arrays.asList(), "onlyIf false")));

        assertEquals(describe(events), readBack(write(BuildToolType.GRADLE, events), 4096));
    }

    /**
     * Covers both forms of a remote store result in the 1_3 event.
     */
    @Test
    void aRemoteStoreTheCacheRefusedAndOneThatFailedRoundTrip() {
        // The first store carries a rejected reason of ARTIFACT_SIZE_TOO_LARGE with size 5000 and
        // null elsewhere. The second carries only 7L besides its id, so nulls must survive in
        // different positions.
        List<ScanEvent<?>> events = Arrays.asList(
            new ScanEvent<>(VersionedEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_3, 100, null, 0,
                new BuildCacheRemoteStoreFinished_1_3(2, false, null, BuildCacheArtifactRejectedReason_1_0.ARTIFACT_SIZE_TOO_LARGE, 5000L)),
            new ScanEvent<>(VersionedEventType.BUILD_CACHE_REMOTE_STORE_FINISHED_1_3, 101, null, 1,
                new BuildCacheRemoteStoreFinished_1_3(3, null, 7L, null, null)));

        assertEquals(describe(events), readBack(write(BuildToolType.GRADLE, events), 4096));
    }

    /**
     * Covers file references nested inside project and stack-frame events.
     */
    @Test
    void gradleProjectTreeAndFailureWithFileRefsRoundTrip() {
        // A TreeMap makes the original frame map iterate in key order, 3 then 4, so its string
        // form is fixed.
        Map<Long, StackFrame_1_1> frames = new TreeMap<>();
        // This frame carries a workspace file reference.
        frames.put(3L, new StackFrame_1_1("a.B", "apply", "build.gradle", 7, new FileRef_1_0(FileRefRootType_1.WORKSPACE, "app/build.gradle")));
        frames.put(4L, new StackFrame_1_1("a.C", "run", null, 0, null));
        // The root project's directory is the workspace root with an empty path. The child uses an
        // ABSOLUTE root and a null build file.
        List<ScanEvent<?>> events = Arrays.asList(
            new ScanEvent<>(VersionedEventType.PROJECT_STRUCTURE_1_2, 300, null, 0, new ProjectStructure_1_2("root", Arrays.asList(
                new Project_2_2(":", Arrays.asList(1), new FileRef_1_0(FileRefRootType_1.WORKSPACE, ""), new FileRef_1_0(FileRefRootType_1.WORKSPACE, "build.gradle"), true, ":"),
                new Project_2_2(":app", Arrays.asList(), new FileRef_1_0(FileRefRootType_1.ABSOLUTE, "/w/app"), null, false, ":")))),
            new ScanEvent<>(VersionedEventType.EXCEPTION_DATA_1_1, 310, null, 1, new ExceptionData_1_1(
                Collections.singletonMap(1L, new Exception_3_0("a.Boom", "bad", 2, Arrays.asList(), Collections.emptyMap(), Arrays.asList())),
                Collections.singletonMap(2L, new StackTrace_1_0(Arrays.asList(3L, 4L))), frames)));

        // The exception data refers to stack trace 2, which lists frames 3 and 4 from the map
        // above.
        assertEquals(describe(events), readBack(write(BuildToolType.GRADLE, events), 4096));
    }

    /**
     * Round trip for dependency resolution, collection callback and repository events, which hold
     * the most nested and id-linked values.
     */
    @Test
    void gradleDependencyResolutionEventsRoundTripThroughWriterReaderAndRegistry() {
        // The same module identity appears as a component, as a dependency target in two positions
        // and as entry 2 of the identity map.
        ModuleComponentIdentity_1_1 module = new ModuleComponentIdentity_1_1("org.a", "lib", "1.0", null);
        // A single-exception failure attached to the second dependency of the resolution result.
        ExceptionTree_1_0 failure = new ExceptionTree_1_0(Arrays.asList(
            new Exception_2_0("a.NotFound", "lib:2.0", Arrays.asList(), Arrays.asList(), Collections.emptyMap(), Arrays.asList())));
        // The identity map mixes a module identity and a project identity under keys 2 and 1.
        Map<Long, ComponentIdentity> identities = new HashMap<>();
        identities.put(2L, module);
        identities.put(1L, new ProjectComponentIdentity_1_3(":", ":app", 4));
        // Several forms of optional data are covered. These include a component with a null
        // selection reason and a dependency with only its later fields set, alongside an id list
        // that repeats 8L and callback aggregates with nulls in different slots. Repository
        // properties map to a list mixing a String, a Boolean and a Long.
        List<ScanEvent<?>> events = Arrays.asList(
            new ScanEvent<>(VersionedEventType.CONFIGURATION_RESOLUTION_FINISHED_1_0, 300, null, 0, new ConfigurationResolutionFinished_1_0(7, ":app", "compileClasspath",
                new ConfigurationResolutionResult_1_0(false,
                    Arrays.asList(new Component_1_0(new UnknownTypeComponentIdentity_1_0("local", "a.Local"), ComponentSelectionReason_1.CONFLICT_RESOLUTION, Arrays.asList(1)),
                        new Component_1_0(module, null, Arrays.asList())),
                    Arrays.asList(new ComponentDependency_1_0(module, 1, null, null, null),
                        new ComponentDependency_1_0(null, null, module, ComponentSelectionReason_1.FORCED, failure))))),
            new ScanEvent<>(VersionedEventType.CONFIGURATION_RESOLUTION_DATA_1_3, 310, null, 1, new ConfigurationResolutionData_1_3(identities,
                Collections.singletonMap(3L, new Component_2_2(1, Arrays.asList(5L), 9L, Arrays.asList(6L))),
                Collections.singletonMap(5L, new ComponentDependency_2_1(null, 2L, null, null, Arrays.asList(7L), Arrays.asList(), true)),
                Arrays.asList(8L, 8L),
                Collections.singletonMap(6L, new ComponentSelectionDescriptor_1_0("REQUESTED", null)),
                Collections.singletonMap(7L, new Attribute_1_0("org.gradle.usage", "java-api")),
                Collections.singletonMap(4L, new Capability_1_0("org.a", "lib", null)),
                Collections.singletonMap(9L, new Variant_1_0("apiElements", Arrays.asList(7L), null)))),
            new ScanEvent<>(VersionedEventType.COLLECTION_CALLBACK_DATA_1_0, 320, null, 2, new CollectionCallbackData_1_0(
                Arrays.asList(new CollectionCallbackParticipantRef_1_0(0, CollectionCallbackParticipantRefType_1.SCRIPT),
                    new CollectionCallbackParticipantRef_1_0(3, CollectionCallbackParticipantRefType_1.LIFECYCLE_LISTENER)),
                Arrays.asList(new CollectionCallbackExecutionAggregate_1_0(null, 1, 20), new CollectionCallbackExecutionAggregate_1_0(0, null, 0)))),
            new ScanEvent<>(VersionedEventType.REPOSITORY_1_0, 330, null, 3, new Repository_1_0(9, "MAVEN", "central",
                Collections.singletonMap("urls", Arrays.asList("https://repo", true, 3L)))));

        assertEquals(describe(events), readBack(write(BuildToolType.GRADLE, events), 4096));
    }

    /**
     * Uses the Format.V1 writer and reader, and checks the payload bytes as JSON text rather than
     * decoding them.
     */
    @Test
    void jsonFormatStreamReadsBackWithTheGzipReader() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The writer comes from the Format.V1 serializer factory rather than from ScanSerializer
        // as in write.
        EventSerializer writer = Format.V1.serializerFactory.create(
            new BuildAgentToolVersion(BuildToolType.MAVEN, BuildToolVersion.parse("3.9.6"), BuildAgentVersion.parse("1.0")), out);
        // The first event has an end timestamp of 1500; the second event has none.
        writer.write(new ScanEvent<>(MavenEventType.MVN_USER_TAG_1_0, 1000, 1500L, 0, new MavenUserTag("ci")));
        writer.write(new ScanEvent<>(MavenEventType.MVN_BUILD_FINISHED_1_0, 2000, null, 1, new BuildFinished(false, Arrays.asList())));
        // Closing comes before out is read, so everything the writer produced is in the byte
        // array.
        writer.close();

        // Each line is built as type, timestamp, actual timestamp, ordinal and JSON text.
        List<String> events = new ArrayList<>();
        // EventStreamReader.create picks the reader for Format.V1. The size callback is ignored
        // here, as in readBack.
        try (EventStreamReader reader = EventStreamReader.create(Format.V1, new ByteArrayInputStream(out.toByteArray()), 4096, size -> { })) {
            // readNext returns true while it delivered an event, so the empty loop body simply
            // drains the stream.
            while (reader.readNext((metadata, data, type) -> {
                // The buffer's remaining bytes are exactly the JSON payload, and get advances its
                // position past them.
                byte[] json = new byte[data.remaining()];
                data.get(json);
                // actualTimestamp is printed without checking hasActualTimestamp, so an event
                // written with a null end shows Long.MIN_VALUE.
                events.add(type + " " + metadata.timestamp + " " + metadata.actualTimestamp + " " + metadata.ordinal + " " + new String(json, StandardCharsets.UTF_8));
            })) {
            }
        }

        // The expected JSON has the tag under "tag", and the finish event under "failed" and
        // "failureIds" with an empty array.
        assertEquals(Arrays.asList(
            "MVN_USER_TAG_1_0 1000 1500 0 {\"tag\":\"ci\"}",
            "MVN_BUILD_FINISHED_1_0 2000 " + Long.MIN_VALUE + " 1 {\"failed\":false,\"failureIds\":[]}"), events);
    }

    /**
     * A changed byte in the stream's leading bytes must be rejected before any event is read.
     */
    @Test
    void rejectsWrongMagic() {
        // An empty event list still produces the stream's leading bytes, which the test then
        // alters.
        byte[] stream = write(BuildToolType.MAVEN, new ArrayList<>());
        // Incrementing the byte at index 1 makes it differ from what the serializer wrote.
        stream[1]++;
        // IllegalArgumentException is unchecked, so it passes through readBack's IOException
        // handler and reaches assertThrows unchanged.
        assertThrows(IllegalArgumentException.class, () -> readBack(stream, 64));
    }

    /**
     * The stream must be rejected when the byte at index 3 holds a value the reader does not
     * accept.
     */
    @Test
    void rejectsUnknownFormatVersion() {
        byte[] stream = write(BuildToolType.MAVEN, new ArrayList<>());
        // The test expects that value 3 at index 3 is not accepted.
        stream[3] = 3;
        assertThrows(IllegalArgumentException.class, () -> readBack(stream, 64));
    }

    /**
     * An event above the size limit must fail with an exception that names the event's type.
     */
    @Test
    void rejectsEventLargerThanTheLimitBeforeReadingIt() {
        // The tag text is 27 ASCII characters, so its encoded payload is larger than the limit of
        // 10 bytes set below.
        byte[] stream = write(BuildToolType.MAVEN, Arrays.asList(
            new ScanEvent<>(MavenEventType.MVN_USER_TAG_1_0, 1000, null, 0, new MavenUserTag("a tag longer than ten bytes"))));
        // The exception has to leave readBack unwrapped, since only IOException is turned into an
        // AssertionError there.
        EventStreamReader.EventSizeExceededException e =
            assertThrows(EventStreamReader.EventSizeExceededException.class, () -> readBack(stream, 10));
        // The exception's type field identifies which event was too large.
        assertEquals(MavenEventType.MVN_USER_TAG_1_0, e.type);
    }

    /**
     * Serializes the events in list order into a fresh byte array. The agent version fixes the
     * build tool type written with the stream.
     */
    static byte[] write(BuildToolType tool, List<ScanEvent<?>> events) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ScanSerializer serializer = new ScanSerializer(
            new BuildAgentToolVersion(tool, BuildToolVersion.parse("3.9.6"), BuildAgentVersion.parse("1.20")), out);
        for (ScanEvent<?> event : events) {
            // The raw cast drops the wildcard, so a ScanEvent<?> can be passed to write without a
            // type error.
            serializer.write((ScanEvent) event);
        }
        // Closing before toByteArray ensures any output the serializer still buffers is in out.
        serializer.close();
        return out.toByteArray();
    }

    /**
     * Each event as "type timestamp end ordinal data", decoded through the server's codec.
     */
    static List<String> readBack(byte[] stream, int maxEventSize) {
        // Returns descriptions in the exact format describe(List) produces, so the two lists can
        // be compared directly.
        List<String> events = new ArrayList<>();
        // The reader is closed by try-with-resources even when readNext throws. The size callback
        // does nothing.
        try (EventStreamReader reader = new KryoScanEventReader(new ByteArrayInputStream(stream), maxEventSize, size -> { })) {
            // A missing actual timestamp becomes null, matching an original endTimestamp of null,
            // so both sides print "null".
            while (reader.readNext((metadata, data, type) -> events.add(
                describe(type, metadata.timestamp, metadata.hasActualTimestamp() ? metadata.actualTimestamp : null, metadata.ordinal, DECODER.deserialize(data, type))))) {
            }
        } catch (java.io.IOException e) {
            // Wrapping the checked IOException keeps readBack usable inside assertThrows lambdas
            // without a throws clause. Unchecked exceptions still propagate as they are.
            throw new AssertionError(e);
        }
        return events;
    }

    /**
     * Builds the expected side of each comparison from the events as they were before writing.
     */
    static List<String> describe(List<ScanEvent<?>> events) {
        List<String> described = new ArrayList<>();
        for (ScanEvent<?> e : events) {
            // sequenceNumber fills the ordinal slot and endTimestamp the end slot, mirroring what
            // readBack takes from the reader's metadata.
            described.add(describe(e.type, e.timestamp, e.endTimestamp, e.sequenceNumber, e.data));
        }
        return described;
    }

    /**
     * Both sides of every comparison go through this method, so they differ only if a value's
     * string form differs.
     */
    private static String describe(EventDataHolder type, long timestamp, Long end, int ordinal, Object data) {
        // String concatenation prints a null end as "null" and renders data through its toString.
        // Round-trip equality therefore depends on each event class's toString showing its
        // content.
        return type + " " + timestamp + " " + end + " " + ordinal + " " + data;
    }
}
