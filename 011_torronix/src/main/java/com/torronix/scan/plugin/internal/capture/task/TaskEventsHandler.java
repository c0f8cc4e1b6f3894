/*
 * Turns Gradle build operations for task execution, registration and realization into scan events.
 * An execution start takes a task id from the shared id store, attaches task, node, execution,
 * output-owner, deprecation-owner and configuration-parent data to the operation context, and
 * emits a task-started event. Its finish emits a task-finished event whose outcome comes from the
 * error flag and the skip message. A registration only increments a counter. A realization emits
 * started and finished events unless it runs under a configuration cache load. Both finish
 * handlers read back the TaskInfo that the matching start attached.
 */
package com.torronix.scan.plugin.internal.capture.task;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.eventmodel.TaskFinished_1_8;
import com.torronix.scan.eventmodel.TaskRealizationFinished_1_0;
import com.torronix.scan.eventmodel.TaskRealizationStarted_1_1;
import com.torronix.scan.eventmodel.TaskStarted_1_6;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRefType_1;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;
import com.torronix.scan.eventmodel.output.OutputOwnerRefType_1;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.plugin.internal.Lists;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.capture.execution.context.TaskExecutionMarker;
import com.torronix.scan.plugin.internal.capture.output.OutputOwners;
import com.torronix.scan.plugin.internal.configuration.ConfigurationParents;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;
import com.torronix.scan.plugin.internal.graph.node.NodeEntry;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.reflect.ReflectionHelper;
import com.torronix.scan.plugin.internal.store.ValueStore;

import java.util.Collections;
import java.util.Optional;
import java.util.function.Predicate;

import org.gradle.api.internal.tasks.RealizeTaskBuildOperationType;
import org.gradle.api.internal.tasks.RegisterTaskBuildOperationType;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.gradle.internal.configurationcache.ConfigurationCacheLoadBuildOperationType;

final class TaskEventsHandler {

    /**
     * Loaded by reflection. It stays empty when the class cannot be loaded, and then no task
     * counts as a property report task.
     */
    private static final Optional<Class<?>> propertyReportTaskClass = Optional.ofNullable(ReflectionHelper.loadClassOrNull("org.gradle.api.tasks.diagnostics.PropertyReportTask", TaskEventsHandler.class.getClassLoader()));

    static void register(EventSink eventSink,
                         BuildOperationRegistry buildOperationListenerManager,
                         ValueStore<? super TaskNodeId> buildOperationIdStore,
                         BuildAgentVersion buildAgentVersion,
                         TaskRegistrationCounter taskRegistrationCounter) {
        // On versions before configuration cache load support, the predicate is always false, so
        // no realization is skipped.
        Predicate<OperationContext> inConfigurationCacheLoad = buildAgentVersion.isAtLeast(GradleVersions.CONFIGURATION_CACHE_LOAD)
            ? new ConfigurationCachePredicate()
            : new NeverPredicate();

        buildOperationListenerManager.forType(ExecuteTaskBuildOperationType.class)
            .onStart((ctx, start) -> {
                final Timestamp timestamp = ctx.startTime();
                TaskKey identity = TaskKey.of(start.getBuildPath(), start.getTaskPath(), start.getTaskId());
                // The execute and realize handlers both get the id from this store, using a
                // TaskKey built from the same three fields.
                long taskId = buildOperationIdStore.getId(identity);
                Class<?> taskImplClass = start.getTaskClass();
                // Finish handlers read this back with ctx.require to recover the task id.
                ctx.attach(new TaskInfo(taskId, identity));
                // The task's node, under which what runs in the task (toolchains, annotation
                // processors, transforms) is found.
                ctx.attach(new NodeEntry(taskId, identity));

                ctx.attach(new ExecutionRef(taskId, true));
                ctx.attach(new TaskExecutionMarker());

                // Decides whether this task's outputs are recorded and attaches the resulting
                // output owner.
                recordOutputOwner(taskId, taskImplClass, ctx);

                final String deprecationScopeId = Long.toString(taskId);
                ctx.attach(new DeprecatedUsageOwnerRef_1_0(DeprecatedUsageOwnerRefType_1.TASK, deprecationScopeId));

                // Looked up before this task attaches its own ConfigurationParentData, so the
                // parent is found from the context as it was before this task added its own.
                ConfigurationParentRef_1_0 parent = ConfigurationParents.findParentRef(ctx);
                ctx.attach(new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.TASK, taskId)));

                TaskStarted_1_6 taskStarted = new TaskStarted_1_6(taskId,
                    start.getBuildPath(),
                    start.getTaskPath(),
                    taskImplClass.getName(),
                    parent
                );
                eventSink.emit(timestamp, taskStarted);
            }).onFinish((ctx, start, result, error) -> {
            // A finish with neither a result nor an error is treated as a broken invariant.
            if (result == null && error == null) {
                throw new IllegalStateException("Task finished without result or failure");
            }
            TaskFinished_1_8 finished;
            // An error without a result yields a FAILED event with cacheability UNKNOWN.
            if (result == null) {
                finished = unknownOutcomeFinished(ctx, start);
            } else {
                finished = taskFinished(ctx, start, result, error != null, buildAgentVersion);
            }
            eventSink.emit(ctx.endTime(), finished);
        });
        // Registrations emit no event; they only increase the counter.
        buildOperationListenerManager.forType(RegisterTaskBuildOperationType.class)
            .onStart((ctx, start) -> taskRegistrationCounter.increment());
        buildOperationListenerManager.forType(RealizeTaskBuildOperationType.class)
            .onStart((ctx, start) -> {
                // Skipped at both start and finish under a configuration cache load, so a finished
                // event is never emitted without its started event.
                if (inConfigurationCacheLoad.test(ctx)) {
                    return;
                }
                final Timestamp timestamp = ctx.startTime();
                TaskKey identity = TaskKey.of(start.getBuildPath(), start.getTaskPath(), start.getTaskId());
                long taskId = buildOperationIdStore.getId(identity);
                ctx.attach(new TaskInfo(taskId, identity));
                // Keeps an owner that is already found on the context and adds a task-scoped one
                // only when find returns null.
                if (ctx.find(DeprecatedUsageOwnerRef_1_0.class) == null) {
                    ctx.attach(new DeprecatedUsageOwnerRef_1_0(DeprecatedUsageOwnerRefType_1.TASK, Long.toString(taskId)));
                }
                ConfigurationParentRef_1_0 parent = ConfigurationParents.findParentRef(ctx);
                TaskRealizationStarted_1_1 realizationStarted = new TaskRealizationStarted_1_1(taskId,
                    start.getBuildPath(),
                    start.getTaskPath(),
                    start.isEager(),
                    start.isReplacement(),
                    parent
                );
                eventSink.emit(timestamp, realizationStarted);
            })
            .onFinish((ctx, start, result, error) -> {
                if (inConfigurationCacheLoad.test(ctx)) {
                    return;
                }
                // Attached by the realize start handler for this same operation context.
                TaskInfo taskInfo = ctx.require(TaskInfo.class);
                TaskRealizationFinished_1_0 realizationFinished = new TaskRealizationFinished_1_0(taskInfo.taskId);
                eventSink.emit(ctx.endTime(), realizationFinished);
            });

    }

    /**
     * True when the operation has a configuration cache load operation among its ancestors.
     */
    private static final class ConfigurationCachePredicate implements Predicate<OperationContext> {
        public boolean isConfigurationCacheLoad(OperationContext op) {
            return op.hasAncestor(ConfigurationCacheLoadBuildOperationType.Details.class);
        }

        @Override
        public boolean test(OperationContext op) {
            return isConfigurationCacheLoad(op);
        }
    }

    /**
     * Used for older agents, where no operation is treated as a configuration cache load.
     */
    private static final class NeverPredicate implements Predicate<OperationContext> {
        public boolean never(OperationContext op) {
            return false;
        }

        @Override
        public boolean test(OperationContext op) {
            return never(op);
        }
    }


    /**
     * Builds the event for a failed operation with no result. The outcome is FAILED, the cacheable
     * flag is false, the category is UNKNOWN, actionable is true and the list of up-to-date
     * messages is empty.
     */
    private static TaskFinished_1_8 unknownOutcomeFinished(
        final OperationContext ctx,
        final ExecuteTaskBuildOperationType.Details start) {
        TaskInfo taskInfo = ctx.require(TaskInfo.class);
        return new TaskFinished_1_8(
            taskInfo.taskId,
            start.getTaskPath(),
            TaskOutcome_1.FAILED,
            null,
            false,
            "UNKNOWN",
            "Cacheability was not determined",
            null,
            null,
            null,
            true,
            Collections.emptyList(),
            null);
    }

    private static TaskFinished_1_8 taskFinished(
        final OperationContext ctx,
        final ExecuteTaskBuildOperationType.Details start,
        final ExecuteTaskBuildOperationType.Result finish,
        final boolean failed,
        final BuildAgentVersion buildAgentVersion) {
        TaskOutcome_1 outcome = outcomeOf(finish, failed);
        // The skip message is only kept when the outcome does not already describe it
        String skipMessage = outcome == TaskOutcome_1.AVOIDED_FOR_UNKNOWN_REASON
            ? finish.getSkipMessage()
            : null;

        // Older agents record null for this field.
        String skipReasonMessage = buildAgentVersion.isAtLeast(GradleVersions.SKIP_REASON_MESSAGE)
            ? finish.getSkipReasonMessage()
            : null;

        // Older agents record null for the origin cache key bytes.
        byte[] solutionHash = buildAgentVersion.isAtLeast(GradleVersions.ORIGIN_BUILD_CACHE_KEY_BYTES)
            ? finish.getOriginBuildCacheKeyBytes()
            : null;
        TaskInfo taskInfo = ctx.require(TaskInfo.class);
        // The cacheable flag is true exactly when there is no caching-disabled message.
        return new TaskFinished_1_8(
            taskInfo.taskId,
            start.getTaskPath(),
            outcome,
            skipMessage,
            finish.getCachingDisabledReasonMessage() == null,
            finish.getCachingDisabledReasonCategory(),
            finish.getCachingDisabledReasonMessage(),
            finish.getOriginBuildInvocationId(),
            solutionHash,
            finish.getOriginExecutionTime(),
            finish.isActionable(),
            Lists.copyOf(finish.getUpToDateMessages()),
            skipReasonMessage);
    }

    private static void recordOutputOwner(Long taskId, Class<?> taskImplClass, OperationContext ctx) {
        // Outputs of property report tasks are not recorded. For every other task, and whenever
        // the class is absent, the owner is created with recording on.
        boolean recordOutput = !isSubclassOf(propertyReportTaskClass, taskImplClass);
        ctx.attach(OutputOwners.create(recordOutput, OutputOwnerRefType_1.TASK, Long.toString(taskId)));
    }

    private static boolean isSubclassOf(Optional<Class<?>> base, Class<?> potentialSubclass) {
        // An empty optional gives false.
        return base.map(b -> b.isAssignableFrom(potentialSubclass)).orElse(false);
    }

    /**
     * An error wins over any skip message. For example, "FROM-CACHE" gives FROM_CACHE, null gives
     * SUCCESS, and any text not listed gives AVOIDED_FOR_UNKNOWN_REASON, the one outcome for which
     * taskFinished keeps the skip message.
     */
    private static TaskOutcome_1 outcomeOf(ExecuteTaskBuildOperationType.Result result, boolean err) {
        if (err) {
            return TaskOutcome_1.FAILED;
        }
        String skipMessage = result.getSkipMessage();
        if (skipMessage == null) {
            return TaskOutcome_1.SUCCESS;
        } else {
            switch (skipMessage) {
                case "UP-TO-DATE":
                    return TaskOutcome_1.UP_TO_DATE;
                case "FROM-CACHE":
                    return TaskOutcome_1.FROM_CACHE;
                case "SKIPPED":
                    return TaskOutcome_1.SKIPPED;
                case "NO-SOURCE":
                    return TaskOutcome_1.NO_SOURCE;
                default:
                    return TaskOutcome_1.AVOIDED_FOR_UNKNOWN_REASON;
            }
        }
    }

    private TaskEventsHandler() {
    }

}
