package com.torronix.scan.plugin.internal.projectevents;

import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_3;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationStarted_1_2;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationRefType_1;
import com.torronix.scan.plugin.internal.capture.BuildPathOperationTracker;
import com.torronix.scan.plugin.internal.capture.BuildPaths;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentRefs;
import com.torronix.scan.plugin.internal.capture.exceptions.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.parent.ConfigurationParentData;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.context.EventContext;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listeners.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listeners.FinishListener;
import com.torronix.scan.plugin.internal.operations.listeners.OperationStartCallback;

import java.io.Serializable;

import org.gradle.configuration.project.ConfigureProjectBuildOperationType;
import org.gradle.configuration.project.NotifyProjectAfterEvaluatedBuildOperationType;
import org.gradle.configuration.project.NotifyProjectBeforeEvaluatedBuildOperationType;
import org.gradle.initialization.NotifyProjectsEvaluatedBuildOperationType;
import org.gradle.initialization.NotifyProjectsLoadedBuildOperationType;

/**
 * Turns project configuration build operations into start/finish event pairs. Evaluation and its
 * before/after hooks are per project; the loaded and evaluated hooks are per build.
 */
final class ProjectEvaluationWiring {

    static void register(BuildEventSink eventSink,
                         BuildOperationRegistry operations,
                         ExceptionDataStore exceptionDataStore) {
        // One ID space is shared by the evaluation, beforeEvaluate and afterEvaluate spans.
        IdStore projectIds = SpanIdGenerator.newIdStore();
        registerProjectConfigureListener(eventSink, operations, exceptionDataStore, projectIds);
        // Note that projectIds and buildIds provide different ID spaces
        IdStore buildIds = SpanIdGenerator.newIdStore();
        registerBeforeProjectEvaluationListener(eventSink, operations, projectIds);
        registerAfterProjectEvaluationListener(eventSink, operations, projectIds);
        // The loaded and evaluated hooks draw IDs from buildIds, so their IDs can overlap with
        // project span IDs.
        registerProjectsLoadedListener(eventSink, operations, buildIds);
        registerProjectsEvaluatedListener(eventSink, operations, buildIds);
    }

    private static void registerProjectConfigureListener(BuildEventSink eventSink,
                                                         BuildOperationRegistry operations,
                                                         ExceptionDataStore exceptionDataStore,
                                                         IdStore projectIds) {
        operations.listen(ConfigureProjectBuildOperationType.class)
            .onStart((OperationStartCallback<ConfigureProjectBuildOperationType.Details> & Serializable) (ctx, details) -> {
                EventContext eventCtx = ctx.eventContext();

                // Keep this lookup ahead of the attach below, which registers this evaluation as a
                // configuration parent on the same context.
                ConfigurationParentRef_1_0 parentRef = ConfigurationParentRefs.findParentRef(ctx);

                ProjectEvaluationSpan span = new ProjectEvaluationSpan(
                    projectIds,
                    SpanFactory.create(details.getBuildPath(), details.getProjectPath(), SpanFactory.SpanType.PROJECT_EVALUATION));
                // Tags the evaluation span as a PROJECT_EVALUATION configuration parent on this
                // operation's context.
                ctx.attach(new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.PROJECT_EVALUATION, span.getId())));
                // The onFinish listener finds this span by class through getSpan, so it must be
                // attached here.
                ctx.attach(span);

                eventSink.send(eventCtx, new ProjectEvaluationStarted_1_2(details.getBuildPath(), details.getProjectPath(), span.getId(), parentRef));
            })
            .onFinish((FinishListener<ConfigureProjectBuildOperationType.Details, ConfigureProjectBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                EventContext eventCtx = ctx.eventContext();

                // Takes the finish ID from the span attached in onStart of the same operation.
                long spanId = ctx.getSpan(ProjectEvaluationSpan.class).finishId();

                // The failure goes into the exception store, and the event carries whatever store
                // returns.
                eventSink.send(eventCtx, new ProjectEvaluationFinished_1_3(spanId, details.getBuildPath(), details.getProjectPath(), exceptionDataStore.store(failure)));
            });
    }

    private static void registerBeforeProjectEvaluationListener(BuildEventSink eventSink,
                                                                BuildOperationRegistry operations,
                                                                IdStore projectIds) {
        operations.listen(NotifyProjectBeforeEvaluatedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectBeforeEvaluatedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                EventContext eventCtx = ctx.eventContext();

                // attach returns the attached span, so its ID is read in the same expression.
                long spanId = ctx.attach(new ProjectEvaluationSpan(
                    projectIds,
                    SpanFactory.create(details.getBuildPath(), details.getProjectPath(), SpanFactory.SpanType.PROJECT_BEFORE_EVALUATE_EXECUTION))
                ).getId();

                eventSink.send(eventCtx, new ProjectBeforeEvaluateExecutionStarted_1_0(spanId, details.getBuildPath(), details.getProjectPath()));
            })
            .onFinish((FinishListener<NotifyProjectBeforeEvaluatedBuildOperationType.Details, NotifyProjectBeforeEvaluatedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                EventContext eventCtx = ctx.eventContext();

                // The span attached in onStart is looked up by its class here.
                long spanId = ctx.getSpan(ProjectEvaluationSpan.class).finishId();

                eventSink.send(eventCtx, new ProjectBeforeEvaluateExecutionFinished_1_0(spanId));
            });
    }

    private static void registerAfterProjectEvaluationListener(BuildEventSink eventSink,
                                                               BuildOperationRegistry operations,
                                                               IdStore projectIds) {
        operations.listen(NotifyProjectAfterEvaluatedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectAfterEvaluatedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                EventContext eventCtx = ctx.eventContext();

                // Same pattern as beforeEvaluate, with the span typed as
                // PROJECT_AFTER_EVALUATE_EXECUTION.
                long spanId = ctx.attach(new ProjectEvaluationSpan(
                    projectIds,
                    SpanFactory.create(details.getBuildPath(), details.getProjectPath(), SpanFactory.SpanType.PROJECT_AFTER_EVALUATE_EXECUTION))
                ).getId();

                eventSink.send(eventCtx, new ProjectAfterEvaluateExecutionStarted_1_0(spanId, details.getBuildPath(), details.getProjectPath()));
            })
            .onFinish((FinishListener<NotifyProjectAfterEvaluatedBuildOperationType.Details, NotifyProjectAfterEvaluatedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                EventContext eventCtx = ctx.eventContext();

                long spanId = ctx.getSpan(ProjectEvaluationSpan.class).finishId();

                eventSink.send(eventCtx, new ProjectAfterEvaluateExecutionFinished_1_0(spanId));
            });
    }

    private static void registerProjectsLoadedListener(BuildEventSink eventSink,
                                                       BuildOperationRegistry operations,
                                                       IdStore buildIds) {
        operations.listen(NotifyProjectsLoadedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectsLoadedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                EventContext eventCtx = ctx.eventContext();

                // The tracker is keyed by build path and takes its ID from buildIds.
                long spanId = ctx.attach(new BuildPathOperationTracker(buildIds, BuildPaths.of(details.getBuildPath()))).getId();

                eventSink.send(eventCtx, new ProjectsLoadedExecutionStarted_1_0(spanId, details.getBuildPath()));
            })
            .onFinish((FinishListener<NotifyProjectsLoadedBuildOperationType.Details, NotifyProjectsLoadedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                EventContext eventCtx = ctx.eventContext();

                // Finishes the tracker attached in onStart for this build.
                long spanId = ctx.getSpan(BuildPathOperationTracker.class).finishId();

                eventSink.send(eventCtx, new ProjectsLoadedExecutionFinished_1_0(spanId));
            });
    }

    private static void registerProjectsEvaluatedListener(BuildEventSink eventSink,
                                                          BuildOperationRegistry operations,
                                                          IdStore buildIds) {
        operations.listen(NotifyProjectsEvaluatedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectsEvaluatedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                EventContext eventCtx = ctx.eventContext();

                // Same pattern as projects loaded. Its IDs also come from buildIds.
                long spanId = ctx.attach(new BuildPathOperationTracker(buildIds, BuildPaths.of(details.getBuildPath()))).getId();

                eventSink.send(eventCtx, new ProjectsEvaluatedExecutionStarted_1_0(spanId, details.getBuildPath()));
            })
            .onFinish((FinishListener<NotifyProjectsEvaluatedBuildOperationType.Details, NotifyProjectsEvaluatedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                EventContext eventCtx = ctx.eventContext();

                long spanId = ctx.getSpan(BuildPathOperationTracker.class).finishId();

                eventSink.send(eventCtx, new ProjectsEvaluatedExecutionFinished_1_0(spanId));
            });
    }

    private ProjectEvaluationWiring() {}
}
