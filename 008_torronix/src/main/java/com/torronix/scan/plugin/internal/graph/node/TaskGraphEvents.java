package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.constants.GradleVersionConstants;
import com.torronix.scan.eventmodel.gradle.PlannedNode_1_0;
import com.torronix.scan.eventmodel.gradle.PlannedTask_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationFinished_1_2;
import com.torronix.scan.eventmodel.gradle.TaskGraphCalculationStarted_1_2;
import com.torronix.scan.eventmodel.gradle.TaskGraphWhenReadyExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.TaskGraphWhenReadyExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationRefType_1;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.EventContext;
import com.torronix.scan.plugin.internal.graph.BuildPathOperationTracker;
import com.torronix.scan.plugin.internal.graph.BuildPaths;
import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEventSink;
import com.torronix.scan.plugin.internal.graph.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.graph.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.graph.parent.ParentRefs;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.registry.FinishListener;
import com.torronix.scan.plugin.internal.operations.registry.OperationStartCallback;
import com.torronix.scan.plugin.internal.util.LongLists;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToLongFunction;

import org.gradle.execution.taskgraph.NotifyTaskGraphWhenReadyBuildOperationType;
import org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType;
import org.gradle.internal.taskgraph.NodeIdentity;
import org.gradle.operations.dependencies.transforms.PlannedTransformStepIdentity;

/**
 * Turns task graph calculation and whenReady build operations into build scan events.
 */
public class TaskGraphEvents {

    public static void registerListeners(
        BuildEventSink eventSink,
        ArtifactTransformEventSink artifactTransformEventSink,
        BuildOperationRegistry operations,
        ExecutionStore nodeKeyIdStore,
        GradleVersion gradleVersion,
        ExceptionDataStore exceptionDataStore
    ) {
        // From EXECUTION_PLAN on, planned nodes (tasks and transform steps) are recorded. From
        // TASK_PLAN on, only planned tasks are recorded. Below both, only the start and finish
        // events are emitted.
        boolean hasExecutionGraph = gradleVersion.isAtLeast(GradleVersionConstants.EXECUTION_PLAN);
        boolean hasTaskExecutionEvents = gradleVersion.isAtLeast(GradleVersionConstants.TASK_PLAN);

        // Shared by every task graph calculation in this registration, so a node planned by
        // several calculations is emitted only once.
        Set<Long> seenPlannedNodeIds = new HashSet<>();
        // Id space for the build paths of task graph calculations, kept apart from the whenReady
        // ids.
        IdStore buildPathIdStore = SpanIdGenerator.newIdStore();
        operations.forType(CalculateTaskGraphBuildOperationType.class)
            .onStart((OperationStartCallback<CalculateTaskGraphBuildOperationType.Details> & Serializable) (context, details) -> {
                EventContext timestamp = context.startTime();
                String buildPath = details.getBuildPath();
                // Looked up before this operation attaches its own ConfigurationParentData below.
                // Moving the lookup after the attach could return this calculation instead of its
                // enclosing parent.
                ConfigurationParentRef_1_0 parentRef = ParentRefs.find(context);
                long buildPathId = context.attach(new BuildPathKey(BuildPaths.of(buildPath), buildPathIdStore)).assignId();
                // Later work under this operation can refer to this calculation through its build
                // path id.
                context.attach(new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.TASK_GRAPH_CALCULATION, buildPathId)));
                eventSink.emit(timestamp, new TaskGraphCalculationStarted_1_2(buildPathId, buildPath, parentRef));
            })
            .onFinish((FinishListener<CalculateTaskGraphBuildOperationType.Details, CalculateTaskGraphBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                EventContext timestamp = context.finishTime();
                long buildPathId = context.get(BuildPathKey.class).getId();
                // A null result means the calculation failed. No planned nodes are recorded, and
                // the finish event carries null task paths.
                if (result != null) {
                    if (hasExecutionGraph) {
                        Set<NodeIdentity.NodeType> allNodeTypes = new HashSet<>(Arrays.asList(NodeIdentity.NodeType.TASK, NodeIdentity.NodeType.TRANSFORM_STEP));
                        Set<NodeIdentity.NodeType> taskNodeTypesOnly = Collections.singleton(NodeIdentity.NodeType.TASK);
                        // The transform sink's state decides whether transform-step nodes are
                        // recorded, and to which sink.
                        switch (artifactTransformEventSink.state()) {
                            case ENABLED:
                                PlannedNodeEvents.recordPlannedNodes(allNodeTypes, eventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                                break;
                            case DISABLED:
                                PlannedNodeEvents.recordPlannedNodes(taskNodeTypesOnly, eventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                                break;
                            case PENDING:
                                // task nodes go to the delegate sink on a copy of the seen ids; all nodes go to the transform sink
                                PlannedNodeEvents.recordPlannedNodes(taskNodeTypesOnly, artifactTransformEventSink.delegate(), timestamp, nodeKeyIdStore, new HashSet<>(seenPlannedNodeIds), result);
                                // Only this pass updates the shared seen-id set.
                                PlannedNodeEvents.recordPlannedNodes(allNodeTypes, artifactTransformEventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                                break;
                        }
                    } else if (hasTaskExecutionEvents) {
                        PlannedTaskEvents.recordPlannedTasks(eventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                    }
                }
                // Emitted on success and on failure alike. The failure, if any, is recorded
                // through the exception store.
                eventSink.emit(timestamp, new TaskGraphCalculationFinished_1_2(
                    buildPathId,
                    result != null ? result.getRequestedTaskPaths() : null,
                    result != null ? result.getExcludedTaskPaths() : null,
                    exceptionDataStore.record(failure)
                ));
            });

        // Separate id space for whenReady notifications.
        IdStore whenReadyIdStore = SpanIdGenerator.newIdStore();
        operations.forType(NotifyTaskGraphWhenReadyBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyTaskGraphWhenReadyBuildOperationType.Details> & Serializable) (context, details) -> {
                EventContext timestamp = context.startTime();
                // The tracker is attached to the context so that onFinish reports the same id.
                long buildPathId = context.attach(new BuildPathOperationTracker(whenReadyIdStore, BuildPaths.of(details.getBuildPath()))).assignId();
                eventSink.emit(timestamp, new TaskGraphWhenReadyExecutionStarted_1_0(buildPathId, details.getBuildPath()));
            })
            .onFinish((FinishListener<NotifyTaskGraphWhenReadyBuildOperationType.Details, NotifyTaskGraphWhenReadyBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                EventContext timestamp = context.finishTime();
                long buildPathId = context.get(BuildPathOperationTracker.class).getId();
                eventSink.emit(timestamp, new TaskGraphWhenReadyExecutionFinished_1_0(buildPathId));
            });
    }

    private TaskGraphEvents() {
    }

    private static final class PlannedNodeEvents {

        private static void recordPlannedNodes(
            Set<NodeIdentity.NodeType> typeOfNodes,
            BuildEventSink eventSink,
            EventContext timestamp,
            ExecutionStore nodeKeyIdStore,
            Set<Long> seenPlannedNodes,
            CalculateTaskGraphBuildOperationType.Result result
        ) {
            // Ids are allocated even for nodes already seen. The seen set only suppresses
            // duplicate events.
            for (CalculateTaskGraphBuildOperationType.PlannedNode node : result.getExecutionPlan(typeOfNodes)) {
                long nodeId = nodeKeyId(nodeKeyIdStore, node.getNodeIdentity(), timestamp);
                if (seenPlannedNodes.add(nodeId)) {
                    // Only tasks carry ordering constraints. Other nodes get null mustRunAfter,
                    // shouldRunAfter and finalizedBy lists.
                    if (node instanceof CalculateTaskGraphBuildOperationType.PlannedTask) {
                        CalculateTaskGraphBuildOperationType.PlannedTask task = (CalculateTaskGraphBuildOperationType.PlannedTask) node;
                        eventSink.emit(timestamp, new PlannedNode_1_0(
                            nodeId,
                            nodeIds(nodeKeyIdStore, task.getNodeDependencies(), timestamp),
                            taskNodeIds(nodeKeyIdStore, task.getMustRunAfter(), timestamp),
                            taskNodeIds(nodeKeyIdStore, task.getShouldRunAfter(), timestamp),
                            taskNodeIds(nodeKeyIdStore, task.getFinalizedBy(), timestamp)
                        ));
                    } else {
                        eventSink.emit(timestamp, new PlannedNode_1_0(
                            nodeId,
                            nodeIds(nodeKeyIdStore, node.getNodeDependencies(), timestamp),
                            null,
                            null,
                            null));
                    }
                }
            }
        }

        private static List<Long> taskNodeIds(ExecutionStore nodeKeyIdStore, List<CalculateTaskGraphBuildOperationType.TaskIdentity> identities, EventContext timestamp) {
            return LongLists.map(identities, (ToLongFunction<CalculateTaskGraphBuildOperationType.TaskIdentity> & Serializable) identity -> nodeKeyId(nodeKeyIdStore, identity, timestamp));
        }

        private static List<Long> nodeIds(ExecutionStore nodeKeyIdStore, List<? extends NodeIdentity> identities, EventContext timestamp) {
            return LongLists.map(identities, (ToLongFunction<NodeIdentity> & Serializable) identity -> nodeKeyId(nodeKeyIdStore, identity, timestamp));
        }
    }

    private static final class PlannedTaskEvents {

        private static void recordPlannedTasks(
            BuildEventSink eventSink,
            EventContext timestamp,
            ExecutionStore nodeKeyIdStore,
            Set<Long> seenPlannedTasks,
            CalculateTaskGraphBuildOperationType.Result result
        ) {
            // Task-only plan for versions with task events but no execution plan. Duplicates
            // across calculations are skipped through the shared seen set.
            for (CalculateTaskGraphBuildOperationType.PlannedTask plannedTask : result.getTaskPlan()) {
                CalculateTaskGraphBuildOperationType.TaskIdentity taskIdentity = plannedTask.getTask();
                long taskId = nodeKeyIdStore.taskId(taskKey(taskIdentity), timestamp);
                if (seenPlannedTasks.add(taskId)) {
                    eventSink.emit(timestamp, new PlannedTask_1_0(
                        taskId,
                        taskIdentity.getBuildPath(),
                        taskIdentity.getTaskPath(),
                        taskIds(nodeKeyIdStore, plannedTask.getDependencies(), timestamp),
                        taskIds(nodeKeyIdStore, plannedTask.getMustRunAfter(), timestamp),
                        taskIds(nodeKeyIdStore, plannedTask.getShouldRunAfter(), timestamp),
                        taskIds(nodeKeyIdStore, plannedTask.getFinalizedBy(), timestamp)
                    ));
                }
            }
        }

        private static List<Long> taskIds(ExecutionStore nodeKeyIdStore, List<CalculateTaskGraphBuildOperationType.TaskIdentity> identities, EventContext timestamp) {
            return LongLists.map(identities, (ToLongFunction<CalculateTaskGraphBuildOperationType.TaskIdentity> & Serializable) identity -> nodeKeyIdStore.taskId(taskKey(identity), timestamp));
        }

        private static TaskKey taskKey(CalculateTaskGraphBuildOperationType.TaskIdentity identity) {
            return TaskKey.of(identity.getBuildPath(), identity.getTaskPath(), identity.getTaskId());
        }
    }

    /**
     * Task and transform-step keys take their ids from separate allocators in the store. Any other
     * key type throws IllegalArgumentException.
     */
    private static long nodeKeyId(ExecutionStore nodeKeyIdStore, NodeIdentity identity, EventContext timestamp) {
        NodeKey nodeKey = toNodeKey(identity);
        if (nodeKey instanceof TaskKey) {
            return nodeKeyIdStore.taskId((TaskKey) nodeKey, timestamp);
        }
        if (nodeKey instanceof TransformStepKey) {
            return nodeKeyIdStore.transformStepId((TransformStepKey) nodeKey, timestamp);
        }
        throw new IllegalArgumentException("Unknown node identity type: " + identity.getClass().getName());
    }

    /**
     * Only task and planned transform-step identities are supported. Anything else throws
     * IllegalArgumentException.
     */
    private static NodeKey toNodeKey(NodeIdentity identity) {
        if (identity instanceof CalculateTaskGraphBuildOperationType.TaskIdentity) {
            return taskNodeKey((CalculateTaskGraphBuildOperationType.TaskIdentity) identity);
        }
        if (identity instanceof PlannedTransformStepIdentity) {
            return transformNodeKey((PlannedTransformStepIdentity) identity);
        }
        throw new IllegalArgumentException("Unknown node identity type: " + identity.getClass().getName());
    }

    /**
     * Builds the same TaskKey as PlannedTaskEvents.taskKey, so both recording paths map a task to
     * the same id.
     */
    private static NodeKey taskNodeKey(CalculateTaskGraphBuildOperationType.TaskIdentity identity) {
        return TaskKey.of(identity.getBuildPath(), identity.getTaskPath(), identity.getTaskId());
    }

    private static NodeKey transformNodeKey(PlannedTransformStepIdentity identity) {
        return TransformStepKey.fromIdentity(identity);
    }
}
