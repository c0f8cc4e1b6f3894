package com.torronix.scan.server.compatibility;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.buildevent.MvnGoalInputsFileProperty;
import com.torronix.scan.buildevent.BuildAgentInfo;
import com.torronix.scan.buildevent.MvnGoalExecutionFinished;
import com.torronix.scan.buildevent.MvnGoalExecutionFinishedWithOriginTime;
import com.torronix.scan.buildevent.GoalInfo;
import com.torronix.scan.buildevent.MavenProjectStructure;
import com.torronix.scan.buildevent.MavenTopLevelProjectStructure;
import com.torronix.scan.buildevent.TaskExecutionInfo;
import com.torronix.scan.model.event.BaseBuildOptions;
import com.torronix.scan.model.event.BaseConfigurationEvent;
import com.torronix.scan.model.event.BaseTaskFinishedEvent;
import com.torronix.scan.model.build.BuildOptions;
import com.torronix.scan.model.event.BuildProjectTreeEvent;
import com.torronix.scan.model.event.ComponentResult;
import com.torronix.scan.model.event.ComponentSelectionEvent;
import com.torronix.scan.model.event.ComponentSelectionEvent2;
import com.torronix.scan.model.event.ContentEvent;
import com.torronix.scan.model.event.ContentResultEvent;
import com.torronix.scan.model.events.DaemonInfoEvent;
import com.torronix.scan.model.events.DaemonSessionEvent;
import com.torronix.scan.model.events.DependencyConfigurationEvent;
import com.torronix.scan.model.events.DeprecationWarningEvent;
import com.torronix.scan.model.event.DeprecationWarningEvent2;
import com.torronix.scan.model.event.DownloadEvent;
import com.torronix.scan.model.event.DownloadOwnerEvent;
import com.torronix.scan.model.event.EnvironmentEvent;
import com.torronix.scan.model.event.EnvironmentEvent2;
import com.torronix.scan.model.event.ErrorEvent;
import com.torronix.scan.model.event.EventUploadEvent;
import com.torronix.scan.model.event.EventUploadEvent2;
import com.torronix.scan.model.event.FailureDetailsEvent;
import com.torronix.scan.model.event.FailureDetailsEvent2;
import com.torronix.scan.model.event.FailureEvent;
import com.torronix.scan.model.event.FailureEvent2;
import com.torronix.scan.model.event.LoadFailureResult;
import com.torronix.scan.model.event.LoadResult;
import com.torronix.scan.model.event.OperationStartedEvent;
import com.torronix.scan.model.event.OwnedErrorEvent;
import com.torronix.scan.model.event.OwnedSpansEvent;
import com.torronix.scan.model.event.OwnerReferenceEvent;
import com.torronix.scan.model.event.OwnerReferenceEvent2;
import com.torronix.scan.model.events.ProjectBuildScriptEvent;
import com.torronix.scan.model.event.ProjectEvent;
import com.torronix.scan.model.event.ProjectTreeDetailEvent;
import com.torronix.scan.model.event.ProjectTreeEvent;
import com.torronix.scan.model.event.ProvenanceEvent;
import com.torronix.scan.model.event.ProvenanceEvent2;
import com.torronix.scan.model.event.ResolutionEvent;
import com.torronix.scan.model.event.ResolutionResult;
import com.torronix.scan.model.event.ResolutionResultEvent;
import com.torronix.scan.model.event.ResolutionResultEvent2;
import com.torronix.scan.model.events.ResolvedDependencyConfigurationEvent;
import com.torronix.scan.model.event.ResultEvent;
import com.torronix.scan.model.events.StackTraceBundleEvent;
import com.torronix.scan.model.events.StackTraceFragmentBundleEvent;
import com.torronix.scan.model.event.StackTraceFragmentEvent;
import com.torronix.scan.model.event.StackTraceFragmentEvent2;
import com.torronix.scan.model.event.StoreFailureResult;
import com.torronix.scan.model.event.StoreResult;
import com.torronix.scan.model.event.StyledTextEvent;
import com.torronix.scan.model.events.TaskFinishedCacheableEvent;
import com.torronix.scan.model.events.TaskFinishedCachingEvent;
import com.torronix.scan.model.events.TaskFinishedDetailedEvent;
import com.torronix.scan.model.events.TaskFinishedEvent;
import com.torronix.scan.model.event.TaskFinishedEvent2;
import com.torronix.scan.model.events.TaskFinishedOriginCategoryEvent;
import com.torronix.scan.model.events.TaskFinishedOriginEvent;
import com.torronix.scan.model.event.TaskReferenceEvent;
import com.torronix.scan.model.event.TaskReferenceEvent2;
import com.torronix.scan.model.event.TaskResultEvent;
import com.torronix.scan.model.events.TaskSelectionEvent;
import com.torronix.scan.model.events.TaskSelectionWithIdEvent;
import com.torronix.scan.model.event.TestEvent;
import com.torronix.scan.model.event.TestEvent2;
import com.torronix.scan.model.event.TestEvent3;
import com.torronix.scan.model.event.TestSelectionEvent;
import com.torronix.scan.model.event.TestSelectionEvent2;
import com.torronix.scan.model.event.TestSelectionEvent3;
import com.torronix.scan.model.event.TestStartedEvent;
import com.torronix.scan.model.event.VariantResult;

import java.util.List;

/**
 * Maps each type of a hierarchy chain to every type that follows it in the same chain.
 */
public final class HierarchyRegistry {

    /**
     * Immutable once built.
     */
    public static final ImmutableMultimap<Class<? extends Reportable>, Class<? extends Reportable>> HIERARCHIES = buildHierarchies();

    /**
     * Each chain lists types in order, and every type becomes a key mapped to all types after it.
     * The unchecked suppression covers the generic varargs arrays that Lists.newArrayList builds
     * from the class literals.
     */
    @SuppressWarnings("unchecked")
    private static ImmutableMultimap<Class<? extends Reportable>, Class<? extends Reportable>> buildHierarchies() {
        // The builder keeps insertion order for keys and for each key's values, so iteration
        // follows the order of the chains and of the types within a chain. A pair registered twice
        // is kept twice, not merged.
        ImmutableMultimap.Builder<Class<? extends Reportable>, Class<? extends Reportable>> hierarchies = ImmutableMultimap.builder();

        // Chains must be passed as mutable lists because registerChain removes elements. A
        // fixed-size or unmodifiable list such as Arrays.asList or List.of would throw
        // UnsupportedOperationException.
        registerChain(Lists.newArrayList(BaseBuildOptions.class, BuildOptions.class), hierarchies);

        registerChain(Lists.newArrayList(ProvenanceEvent.class, ProvenanceEvent2.class), hierarchies);

        // Example: this three-type chain yields ProjectTreeEvent -> ProjectTreeDetailEvent,
        // ProjectTreeEvent -> BuildProjectTreeEvent and ProjectTreeDetailEvent ->
        // BuildProjectTreeEvent. The last type gets no key of its own.
        registerChain(Lists.newArrayList(ProjectTreeEvent.class, ProjectTreeDetailEvent.class, BuildProjectTreeEvent.class), hierarchies);

        // A chain of n types produces n(n-1)/2 entries, so these six types give 15.
        registerChain(Lists.newArrayList(TestEvent.class, TestEvent2.class, TestEvent3.class, TestStartedEvent.class, OperationStartedEvent.class, ProjectEvent.class), hierarchies);
        // Seven types give 21 entries. Order within a chain matters: moving a type earlier gives
        // it more successors.
        registerChain(Lists.newArrayList(BaseTaskFinishedEvent.class, TaskFinishedEvent.class, TaskFinishedCacheableEvent.class, TaskFinishedCachingEvent.class, TaskFinishedDetailedEvent.class, TaskFinishedOriginEvent.class, TaskFinishedOriginCategoryEvent.class), hierarchies);

        registerChain(Lists.newArrayList(ContentEvent.class, DownloadEvent.class, DownloadOwnerEvent.class), hierarchies);

        registerChain(Lists.newArrayList(FailureEvent.class, ResultEvent.class, ContentResultEvent.class), hierarchies);

        registerChain(Lists.newArrayList(DaemonInfoEvent.class, DaemonSessionEvent.class), hierarchies);

        registerChain(Lists.newArrayList(BaseConfigurationEvent.class, DependencyConfigurationEvent.class, ResolvedDependencyConfigurationEvent.class, ProjectBuildScriptEvent.class), hierarchies);

        registerChain(Lists.newArrayList(EventUploadEvent.class, EventUploadEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(TestSelectionEvent.class, TestSelectionEvent2.class, TestSelectionEvent3.class), hierarchies);

        registerChain(Lists.newArrayList(TaskReferenceEvent.class, TaskReferenceEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(TaskSelectionEvent.class, TaskSelectionWithIdEvent.class), hierarchies);

        registerChain(Lists.newArrayList(ErrorEvent.class, OwnedErrorEvent.class, FailureEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(StyledTextEvent.class, OwnedSpansEvent.class), hierarchies);

        registerChain(Lists.newArrayList(TaskFinishedEvent2.class, TaskResultEvent.class), hierarchies);

        registerChain(Lists.newArrayList(EnvironmentEvent.class, EnvironmentEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(ComponentSelectionEvent.class, ComponentSelectionEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(ResolutionResultEvent.class, ResolutionResultEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(LoadResult.class, LoadFailureResult.class), hierarchies);

        registerChain(Lists.newArrayList(StoreResult.class, StoreFailureResult.class), hierarchies);

        registerChain(Lists.newArrayList(ResolutionResult.class, ResolutionEvent.class, ComponentResult.class, VariantResult.class), hierarchies);

        registerChain(Lists.newArrayList(FailureDetailsEvent.class, FailureDetailsEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(StackTraceFragmentEvent.class, StackTraceFragmentEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(DeprecationWarningEvent.class, DeprecationWarningEvent2.class), hierarchies);

        registerChain(Lists.newArrayList(StackTraceBundleEvent.class, StackTraceFragmentBundleEvent.class), hierarchies);

        registerChain(Lists.newArrayList(OwnerReferenceEvent.class, OwnerReferenceEvent2.class), hierarchies);

        // Each two-type chain here adds exactly one entry, from the first type to the second.
        registerChain(Lists.newArrayList(GoalInfo.class, TaskExecutionInfo.class), hierarchies);
        registerChain(Lists.newArrayList(MvnGoalExecutionFinished.class, MvnGoalExecutionFinishedWithOriginTime.class), hierarchies);
        registerChain(Lists.newArrayList(MavenProjectStructure.class, MavenTopLevelProjectStructure.class), hierarchies);
        registerChain(Lists.newArrayList(MvnGoalInputsFileProperty.class, BuildAgentInfo.class), hierarchies);

        // The built map cannot be changed, and HIERARCHIES is computed once when the class
        // initialises. A type listed in several chains collects the successors from all of them
        // under one key.
        return hierarchies.build();
    }

    // Maps the head of the chain to every later element, then recurses on the rest of the chain.
    private static void registerChain(List<Class<? extends Reportable>> hierarchy, ImmutableMultimap.Builder<Class<? extends Reportable>, Class<? extends Reportable>> hierarchies) {
        // Chains of zero or one type add nothing, and this is also where the recursion stops.
        if (hierarchy.size() > 1) {
            // This consumes the caller's list: when the call returns, only the last type is left
            // in it. Recursion depth equals the chain length.
            Class<? extends Reportable> parentClass = hierarchy.remove(0);
            // Only types after the removed head are added, so a type is never mapped to itself
            // unless it is listed twice in one chain.
            hierarchy.forEach(childClass -> hierarchies.put(parentClass, childClass));
            registerChain(hierarchy, hierarchies);
        }
    }

    /**
     * Static holder only; it cannot be instantiated.
     */
    private HierarchyRegistry() {}

}
