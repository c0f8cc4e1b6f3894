/*
 * Builds, once when the class initializes, a read-only multimap from each event data type to every
 * type listed after it in its chain, so a lookup on an older type returns all of its newer forms.
 * buildHierarchies hands each chain, as a mutable list, to registerChain, which takes off the
 * head, links it to all remaining types and recurses on the rest. All chains feed one builder, and
 * nothing is added after build, so the published map never changes. A type that is last in its
 * chain, or in no chain, appears only as a value, and a lookup on it returns an empty collection.
 */
package com.torronix.scan.server.compatibility;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.buildevent.MvnGoalInputsFileProperty;
import com.torronix.scan.buildevent.BuildAgentInfo;
import com.torronix.scan.buildevent.MvnGoalExecutionFinished;
import com.torronix.scan.buildevent.MvnGoalExecutionFinishedWithOriginTime;
import com.torronix.scan.buildevent.GoalInfo;
import com.torronix.scan.buildevent.MavenProjectStructure;
import com.torronix.scan.buildevent.MavenTopLevelProjectStructure;
import com.torronix.scan.buildevent.TaskExecutionInfo;
import com.torronix.scan.eventmodel.BuildModes_1_0;
import com.torronix.scan.eventmodel.BuildModes_1_1;
import com.torronix.scan.eventmodel.ProjectStructure_1_0;
import com.torronix.scan.eventmodel.ProjectStructure_1_1;
import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.TaskFinished_1_1;
import com.torronix.scan.eventmodel.TaskFinished_1_2;
import com.torronix.scan.eventmodel.TaskFinished_1_3;
import com.torronix.scan.eventmodel.TaskFinished_1_4;
import com.torronix.scan.eventmodel.TaskFinished_1_5;
import com.torronix.scan.eventmodel.TaskFinished_1_6;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_0;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_1;
import com.torronix.scan.eventmodel.NetworkDownloadActivityStarted_1_2;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_0;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_1;
import com.torronix.scan.eventmodel.NetworkDownloadActivityFinished_1_2;
import com.torronix.scan.eventmodel.DaemonState_1_0;
import com.torronix.scan.eventmodel.DaemonState_1_1;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_1;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_2;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_3;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_0;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_1;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_1;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_1;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_1;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_2;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_3;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_0;
import com.torronix.scan.eventmodel.DeprecatedUsage_1_0;
import com.torronix.scan.eventmodel.DeprecatedUsage_1_1;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.model.event.TestStartedEvent;
import com.torronix.scan.model.event.OperationStartedEvent;
import com.torronix.scan.model.event.ProjectEvent;
import com.torronix.scan.model.event.TaskFinishedEvent2;
import com.torronix.scan.model.event.TaskResultEvent;
import java.util.List;

/**
 * Maps each type of a hierarchy chain to every type that follows it in the same chain.
 */
public final class HierarchyRegistry {

    /**
     * Immutable once built.
     */
    public static final ImmutableMultimap<Class<? extends EventData>, Class<? extends EventData>> HIERARCHIES = buildHierarchies();

    @SuppressWarnings("unchecked")
    private static ImmutableMultimap<Class<? extends EventData>, Class<? extends EventData>> buildHierarchies() {
        // The builder keeps entries in insertion order, so the values under a key come out in the
        // order the chain lists them.
        ImmutableMultimap.Builder<Class<? extends EventData>, Class<? extends EventData>> hierarchies = ImmutableMultimap.builder();

        // A two-type chain adds exactly one entry: BuildModes_1_0 maps to BuildModes_1_1, and
        // BuildModes_1_1 maps to nothing.
        registerChain(Lists.newArrayList(BuildModes_1_0.class, BuildModes_1_1.class), hierarchies);

        // Example: this three-type chain yields ProjectStructure_1_0 -> ProjectStructure_1_1,
        // ProjectStructure_1_0 -> ProjectStructure_1_2 and ProjectStructure_1_1 ->
        // ProjectStructure_1_2. The last type gets no key of its own.
        registerChain(Lists.newArrayList(ProjectStructure_1_0.class, ProjectStructure_1_1.class, ProjectStructure_1_2.class), hierarchies);

        // A chain of n types produces n(n-1)/2 entries. Task started 1_0 to 1_2 have no data class
        // in the files, so this chain starts at 1_3.
        registerChain(Lists.newArrayList(TestStartedEvent.class, OperationStartedEvent.class, ProjectEvent.class), hierarchies);
        // Seven types give 7*6/2 = 21 entries: TaskFinished_1_0 maps to the six later versions,
        // TaskFinished_1_1 to five, and so on down to TaskFinished_1_5, which maps only to
        // TaskFinished_1_6.
        registerChain(Lists.newArrayList(TaskFinished_1_0.class, TaskFinished_1_1.class, TaskFinished_1_2.class, TaskFinished_1_3.class, TaskFinished_1_4.class, TaskFinished_1_5.class, TaskFinished_1_6.class), hierarchies);

        // Each chain gets a new list from Lists.newArrayList because registerChain removes
        // elements from it; Guava returns a fresh mutable ArrayList on every call.
        registerChain(Lists.newArrayList(NetworkDownloadActivityStarted_1_0.class, NetworkDownloadActivityStarted_1_1.class, NetworkDownloadActivityStarted_1_2.class), hierarchies);

        registerChain(Lists.newArrayList(NetworkDownloadActivityFinished_1_0.class, NetworkDownloadActivityFinished_1_1.class, NetworkDownloadActivityFinished_1_2.class), hierarchies);

        registerChain(Lists.newArrayList(DaemonState_1_0.class, DaemonState_1_1.class), hierarchies);

        registerChain(Lists.newArrayList(ConfigurationResolutionStarted_1_0.class, ConfigurationResolutionStarted_1_1.class, ConfigurationResolutionStarted_1_2.class, ConfigurationResolutionStarted_1_3.class), hierarchies);

        registerChain(Lists.newArrayList(TaskGraphCalculationFinished_1_0.class, TaskGraphCalculationFinished_1_1.class), hierarchies);

        registerChain(Lists.newArrayList(TaskFinishedEvent2.class, TaskResultEvent.class), hierarchies);

        registerChain(Lists.newArrayList(BuildCacheRemoteLoadFinished_1_0.class, BuildCacheRemoteLoadFinished_1_1.class), hierarchies);

        registerChain(Lists.newArrayList(BuildCacheRemoteStoreFinished_1_0.class, BuildCacheRemoteStoreFinished_1_1.class), hierarchies);

        registerChain(Lists.newArrayList(ConfigurationResolutionData_1_0.class, ConfigurationResolutionData_1_1.class, ConfigurationResolutionData_1_2.class, ConfigurationResolutionData_1_3.class), hierarchies);

        registerChain(Lists.newArrayList(DeprecatedUsage_1_0.class, DeprecatedUsage_1_1.class), hierarchies);

        registerChain(Lists.newArrayList(DeprecatedUsageTraceData_1_0.class, DeprecatedUsageTraceData_1_1.class), hierarchies);

        // The output log and styled text chains (OutputLogEvent_1_0 to 1_2, OutputStyledTextEvent_1_0
        // and 1_1) join once their later versions are in the build. The chains that the files
        // name only as ProvenanceEvent, EnvironmentEvent, EventUploadEvent, TestSelectionEvent,
        // TaskReferenceEvent, ComponentSelectionEvent, ResolutionResultEvent, FailureDetailsEvent,
        // StackTraceFragmentEvent and OwnerReferenceEvent have no data class in the files.

        registerChain(Lists.newArrayList(GoalInfo.class, TaskExecutionInfo.class), hierarchies);
        // These pairs are not numbered versions, but the map treats them the same way: the second
        // type of each pair is recorded as the later form of the first.
        registerChain(Lists.newArrayList(MvnGoalExecutionFinished.class, MvnGoalExecutionFinishedWithOriginTime.class), hierarchies);
        registerChain(Lists.newArrayList(MavenProjectStructure.class, MavenTopLevelProjectStructure.class), hierarchies);
        // BaseBuildAgentInfo in the files: BuildAgentInfo's superclass, MvnGoalInputsFileProperty
        // (its 1_0 form, BuildAgentInfo the 1_1).
        registerChain(Lists.newArrayList(MvnGoalInputsFileProperty.class, BuildAgentInfo.class), hierarchies);

        // build copies the collected entries into the immutable multimap that becomes HIERARCHIES;
        // the builder is not used after this.
        return hierarchies.build();
    }

    // Maps the head of the chain to every later element, then recurses on the rest of the chain.
    private static void registerChain(List<Class<? extends EventData>> hierarchy, ImmutableMultimap.Builder<Class<? extends EventData>, Class<? extends EventData>> hierarchies) {
        // Ends the recursion: a list of zero or one type adds nothing, so a chain given a single
        // type leaves the map untouched.
        if (hierarchy.size() > 1) {
            // remove(0) shrinks the caller's list in place, which moves the recursion toward the
            // size check; a fixed-size or unmodifiable list, such as one from Arrays.asList or
            // List.of, would throw UnsupportedOperationException here.
            Class<? extends EventData> parentClass = hierarchy.remove(0);
            // Runs after the removal, so the head is never mapped to itself; for [A, B, C] this
            // adds A->B and A->C, then the recursive call on [B, C] adds B->C.
            hierarchy.forEach(childClass -> hierarchies.put(parentClass, childClass));
            // The recursion makes one call per element, so its depth equals the chain length, at
            // most seven for the chains above.
            registerChain(hierarchy, hierarchies);
        }
    }

    /**
     * The private constructor allows no instances; only the static field and methods are used.
     */
    private HierarchyRegistry() {}

}
