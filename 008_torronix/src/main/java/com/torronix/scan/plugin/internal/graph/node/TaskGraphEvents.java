/*
 * Turns Gradle's task graph calculation and when-ready notification operations into build events.
 * registerListeners attaches start and finish callbacks to the operation registry. On start, a
 * build path id is allocated and attached to the operation context. On finish, that id is read
 * back, the planned nodes in the result are recorded, and a finished event closes the span.
 * Planned tasks take ids from the task value store and transform steps from the execution store
 * through NodeIds, and one seen-id set shared by all calculations stops any node from being
 * emitted twice. The Gradle version decides which plan shape is read.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.eventmodel.PlannedNode_1_0;
import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_2;
import com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_2;
import com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionFinished_1_0;
import com.torronix.scan.eventmodel.TaskGraphWhenReadyExecutionStarted_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.model.event.TaskEvent;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.capture.BuildPathOperationTracker;
import com.torronix.scan.plugin.internal.capture.BuildPaths;
import com.torronix.scan.plugin.internal.artifacttransform.ArtifactTransformEventSink;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.configuration.ConfigurationParents;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;
import com.torronix.scan.plugin.internal.store.ValueStore;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import org.gradle.execution.taskgraph.NotifyTaskGraphWhenReadyBuildOperationType;
import org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType;
import org.gradle.internal.taskgraph.NodeIdentity;
import org.gradle.operations.dependencies.transforms.PlannedTransformStepIdentity;

public class TaskGraphEvents {

    public static void registerListeners(
        BuildEventSink eventSink,
        ArtifactTransformEventSink artifactTransformEventSink,
        BuildOperationRegistry operations,
        ValueStore<? super TaskNodeId> taskIds,
        ExecutionStore executionStore,
        BuildAgentVersion gradleVersion,
        ExceptionDataStore exceptionDataStore
    ) {
        // These are version gates. Newer Gradle reports an execution plan with typed nodes, and
        // from the task-plan version a task-only plan is reported. Below both, no planned nodes
        // are recorded and only the start and finish events go out.
        boolean hasExecutionGraph = gradleVersion.isAtLeast(GradleVersions.EXECUTION_PLAN);
        boolean hasTaskExecutionEvents = gradleVersion.isAtLeast(GradleVersions.TASK_PLAN);
        // Tasks take their ids from the store the task execution capture shares, so a planned task
        // and its execution have one id; transform steps take theirs from the execution store.
        NodeIds nodeKeyIdStore = new NodeIds(taskIds, executionStore);

        // Shared by every graph calculation these listeners see. If a second calculation returns a
        // node whose id is 7 again, add(7) returns false and the node is not emitted a second
        // time.
        Set<Long> seenPlannedNodeIds = new HashSet<>();
        // Graph calculations draw build path ids from their own store, kept apart from the
        // when-ready store below.
        IdStore buildPathIdStore = SpanIdGenerator.newIdStore();
        operations.forType(CalculateTaskGraphBuildOperationType.class)
            .onStart((OperationStartCallback<CalculateTaskGraphBuildOperationType.Details> & Serializable) (context, details) -> {
                Timestamp timestamp = context.startTime();
                String buildPath = details.getBuildPath();
                // The parent ref is looked up before this operation attaches its own parent data
                // two lines below.
                ConfigurationParentRef_1_0 parentRef = ConfigurationParents.findParentRef(context);
                // Attaching the key allocates the id and also stores it on the context. The finish
                // callback reads it back with require, so start must run first for the same
                // operation.
                long buildPathId = context.attach(new BuildPathKey(BuildPaths.of(buildPath), buildPathIdStore)).allocateId();
                // Records this calculation, by its build path id, as a configuration parent of
                // type TASK_GRAPH_CALCULATION on the operation context.
                context.attach(new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.TASK_GRAPH_CALCULATION, buildPathId)));
                eventSink.emit(timestamp, new TaskGraphCalculationStarted_1_2(buildPathId, buildPath, parentRef));
            })
            .onFinish((FinishListener<CalculateTaskGraphBuildOperationType.Details, CalculateTaskGraphBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                Timestamp timestamp = context.endTime();
                long buildPathId = context.require(BuildPathKey.class).id();
                // A null result means no plan is available. In that case no planned nodes are
                // recorded, and the finished event carries null requested and excluded task paths
                // along with the recorded failure.
                if (result != null) {
                    if (hasExecutionGraph) {
                        // Both type sets are rebuilt on each finish. The full set asks the
                        // execution plan for tasks and transform steps, and the single-element set
                        // asks for tasks only.
                        Set<NodeIdentity.NodeType> allNodeTypes = new HashSet<>(Arrays.asList(NodeIdentity.NodeType.TASK, NodeIdentity.NodeType.TRANSFORM_STEP));
                        Set<NodeIdentity.NodeType> taskNodeTypesOnly = Collections.singleton(NodeIdentity.NodeType.TASK);
                        // The transform sink's state decides where nodes go. When enabled, tasks
                        // and transform steps go to the main sink. When disabled, only tasks go to
                        // it and transform steps are not asked for.
                        switch (artifactTransformEventSink.getState()) {
                            case ENABLED:
                                PlannedNodeEvents.recordPlannedNodes(allNodeTypes, eventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                                break;
                            case DISABLED:
                                PlannedNodeEvents.recordPlannedNodes(taskNodeTypesOnly, eventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                                break;
                            case PENDING:
                                // task nodes go to the disabled sink on a copy of the seen ids; all nodes go to the transform sink
                                PlannedNodeEvents.recordPlannedNodes(taskNodeTypesOnly, artifactTransformEventSink.getDisabledSink(), timestamp, nodeKeyIdStore, new HashSet<>(seenPlannedNodeIds), result);
                                PlannedNodeEvents.recordPlannedNodes(allNodeTypes, artifactTransformEventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                                break;
                        }
                    } else if (hasTaskExecutionEvents) {
                        // Older plan shape: only tasks are recorded, each as a TaskEvent carrying
                        // build and task paths instead of node types.
                        PlannedTaskEvents.recordPlannedTasks(eventSink, timestamp, nodeKeyIdStore, seenPlannedNodeIds, result);
                    }
                }
                // Emitted on success and failure alike, so every calculation whose finish callback
                // gets this far ends with a finished event.
                eventSink.emit(timestamp, new TaskGraphCalculationFinished_1_2(
                    buildPathId,
                    result != null ? result.getRequestedTaskPaths() : null,
                    result != null ? result.getExcludedTaskPaths() : null,
                    exceptionDataStore.record(failure)
                ));
            });

        // When-ready notifications track build paths with a BuildPathOperationTracker backed by
        // their own id store. Start takes the id with getId and finish reads it back with
        // finishId, so the two callbacks must pair up on one context.
        IdStore whenReadyIdStore = SpanIdGenerator.newIdStore();
        operations.forType(NotifyTaskGraphWhenReadyBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyTaskGraphWhenReadyBuildOperationType.Details> & Serializable) (context, details) -> {
                Timestamp timestamp = context.startTime();
                long buildPathId = context.attach(new BuildPathOperationTracker(whenReadyIdStore, BuildPaths.of(details.getBuildPath()))).getId();
                eventSink.emit(timestamp, new TaskGraphWhenReadyExecutionStarted_1_0(buildPathId, details.getBuildPath()));
            })
            .onFinish((FinishListener<NotifyTaskGraphWhenReadyBuildOperationType.Details, NotifyTaskGraphWhenReadyBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                Timestamp timestamp = context.endTime();
                long buildPathId = context.require(BuildPathOperationTracker.class).finishId();
                eventSink.emit(timestamp, new TaskGraphWhenReadyExecutionFinished_1_0(buildPathId));
            });
    }

    private TaskGraphEvents() {
    }

    /**
     * Records execution-plan nodes of the requested types as PlannedNode_1_0 events.
     */
    private static final class PlannedNodeEvents {

        private static void recordPlannedNodes(
            Set<NodeIdentity.NodeType> typeOfNodes,
            BuildEventSink eventSink,
            Timestamp timestamp,
            NodeIds nodeKeyIdStore,
            Set<Long> seenPlannedNodes,
            CalculateTaskGraphBuildOperationType.Result result
        ) {
            // Transform-step ids, for the node itself and for each dependency, come from
            // executionStore.registerNode. A dependency is therefore passed to the store even when
            // it is not itself emitted in this loop.
            for (CalculateTaskGraphBuildOperationType.PlannedNode node : result.getExecutionPlan(typeOfNodes)) {
                long nodeId = nodeKeyId(nodeKeyIdStore, node.getNodeIdentity(), timestamp);
                // Only the first sighting of an id emits an event, because Set.add returns false
                // for an id already present.
                if (seenPlannedNodes.add(nodeId)) {
                    // Tasks carry ordering edges as well as dependencies. Any other node, which
                    // here can only be a transform step, gets dependencies only, with the three
                    // ordering lists set to null.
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

        /**
         * Ordering relations name only tasks, whereas the dependencies in nodeIds may be any node
         * identity, tasks or transform steps.
         */
        private static List<Long> taskNodeIds(NodeIds nodeKeyIdStore, List<CalculateTaskGraphBuildOperationType.TaskIdentity> identities, Timestamp timestamp) {
            return map(identities, (ToLongFunction<CalculateTaskGraphBuildOperationType.TaskIdentity> & Serializable) identity -> nodeKeyId(nodeKeyIdStore, identity, timestamp));
        }

        private static List<Long> nodeIds(NodeIds nodeKeyIdStore, List<? extends NodeIdentity> identities, Timestamp timestamp) {
            return map(identities, (ToLongFunction<NodeIdentity> & Serializable) identity -> nodeKeyId(nodeKeyIdStore, identity, timestamp));
        }
    }

    /**
     * Used before execution plans exist. It reads getTaskPlan and keys each task by build path,
     * task path and task id.
     */
    private static final class PlannedTaskEvents {

        private static void recordPlannedTasks(
            BuildEventSink eventSink,
            Timestamp timestamp,
            NodeIds nodeKeyIdStore,
            Set<Long> seenPlannedTasks,
            CalculateTaskGraphBuildOperationType.Result result
        ) {
            for (CalculateTaskGraphBuildOperationType.PlannedTask plannedTask : result.getTaskPlan()) {
                CalculateTaskGraphBuildOperationType.TaskIdentity taskIdentity = plannedTask.getTask();
                // Follows the same seen-set rule as planned nodes, keyed on the task id from the
                // value store.
                long taskId = nodeKeyIdStore.taskId(taskKey(taskIdentity), timestamp);
                if (seenPlannedTasks.add(taskId)) {
                    eventSink.emit(timestamp, new TaskEvent(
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

        private static List<Long> taskIds(NodeIds nodeKeyIdStore, List<CalculateTaskGraphBuildOperationType.TaskIdentity> identities, Timestamp timestamp) {
            // Dependencies and ordering edges are all task identities here, so they go straight to
            // the task store without dispatching on type.
            return map(identities, (ToLongFunction<CalculateTaskGraphBuildOperationType.TaskIdentity> & Serializable) identity -> nodeKeyIdStore.taskId(taskKey(identity), timestamp));
        }

        private static TaskKey taskKey(CalculateTaskGraphBuildOperationType.TaskIdentity identity) {
            return TaskKey.of(identity.getBuildPath(), identity.getTaskPath(), identity.getTaskId());
        }
    }

    /**
     * Maps each identity to its id in list order, boxing each one to Long. An empty list yields an
     * empty list.
     */
    private static <T> List<Long> map(List<? extends T> identities, ToLongFunction<? super T> id) {
        return identities.stream().map(identity -> id.applyAsLong(identity)).collect(Collectors.toList());
    }

    /**
     * The two id allocators planned nodes take their ids from: the task store and the execution
     * store's transform-step ids.
     */
    private static final class NodeIds {
        private final ValueStore<? super TaskNodeId> taskIds;
        private final ExecutionStore executionStore;

        NodeIds(ValueStore<? super TaskNodeId> taskIds, ExecutionStore executionStore) {
            this.taskIds = taskIds;
            this.executionStore = executionStore;
        }

        long taskId(TaskKey key, Timestamp timestamp) {
            return taskIds.getId(key);
        }

        /**
         * Transform-step ids come from the execution store, which is handed the end timestamp of
         * the calculation.
         */
        long transformStepId(TransformStepKey key, Timestamp timestamp) {
            return executionStore.registerNode(key, timestamp);
        }
    }

    /**
     * Dispatches on the key type that toNodeKey produced. A TaskIdentity becomes a TaskKey looked
     * up in the task store, and a PlannedTransformStepIdentity becomes a TransformStepKey looked
     * up in the execution store.
     */
    private static long nodeKeyId(NodeIds nodeKeyIdStore, NodeIdentity identity, Timestamp timestamp) {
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
     * Any other identity type throws IllegalArgumentException. The exception propagates out of the
     * finish callback before the finished event is emitted.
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

    private static NodeKey taskNodeKey(CalculateTaskGraphBuildOperationType.TaskIdentity identity) {
        return TaskKey.of(identity.getBuildPath(), identity.getTaskPath(), identity.getTaskId());
    }

    private static NodeKey transformNodeKey(PlannedTransformStepIdentity identity) {
        return TransformStepKey.fromIdentity(identity);
    }
}
