/*
 * Turns Gradle's project configuration build operations into paired started and finished scan
 * events. register wires start and finish callbacks for five operation types. Three are per
 * project: configuring a project and its before-evaluate and after-evaluate notifications. Two are
 * build-wide: the projects-loaded and projects-evaluated notifications. Each start callback
 * creates a span or tracker, attaches it to the operation context and sends a started event with
 * its id. The matching finish callback requires that object back from the same context, calls
 * finishId and sends the finished event.
 */
package com.torronix.scan.plugin.internal.projectevents;

import com.torronix.scan.eventmodel.ProjectAfterEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectAfterEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.ProjectBeforeEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectBeforeEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.ProjectEvaluationFinished_1_3;
import com.torronix.scan.eventmodel.ProjectEvaluationStarted_1_2;
import com.torronix.scan.eventmodel.ProjectsEvaluatedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectsEvaluatedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.plugin.internal.capture.BuildPathOperationTracker;
import com.torronix.scan.plugin.internal.capture.BuildPaths;
import com.torronix.scan.plugin.internal.configuration.ConfigurationParents;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;

import org.gradle.configuration.project.ConfigureProjectBuildOperationType;
import org.gradle.configuration.project.NotifyProjectAfterEvaluatedBuildOperationType;
import org.gradle.configuration.project.NotifyProjectBeforeEvaluatedBuildOperationType;
import org.gradle.initialization.NotifyProjectsEvaluatedBuildOperationType;
import org.gradle.initialization.NotifyProjectsLoadedBuildOperationType;

public final class ProjectEvaluationWiring {

    public static void register(BuildEventSink eventSink,
                         BuildOperationRegistry operations,
                         ExceptionDataStore exceptionDataStore) {
        // Shared by the three project-level registrations, so configuration, before-evaluate and
        // after-evaluate spans draw ids from one store.
        IdStore projectIds = SpanIdGenerator.newIdStore();
        registerProjectConfigureListener(eventSink, operations, exceptionDataStore, projectIds);
        // Note that projectIds and buildIds provide different ID spaces
        IdStore buildIds = SpanIdGenerator.newIdStore();
        registerBeforeProjectEvaluationListener(eventSink, operations, projectIds);
        registerAfterProjectEvaluationListener(eventSink, operations, projectIds);
        // Both build-wide notifications draw from buildIds, the store separate from projectIds.
        registerProjectsLoadedListener(eventSink, operations, buildIds);
        registerProjectsEvaluatedListener(eventSink, operations, buildIds);
    }

    /**
     * Unlike the other registrations, this one also records the span as configuration-parent data
     * and passes the operation's failure to the finished event.
     */
    private static void registerProjectConfigureListener(BuildEventSink eventSink,
                                                         BuildOperationRegistry operations,
                                                         ExceptionDataStore exceptionDataStore,
                                                         IdStore projectIds) {
        operations.forType(ConfigureProjectBuildOperationType.class)
            .onStart((OperationStartCallback<ConfigureProjectBuildOperationType.Details> & Serializable) (ctx, details) -> {
                // Start events are stamped with the operation's start time and finish events with
                // its end time, so each pair brackets the operation.
                Timestamp eventCtx = ctx.startTime();

                // Read before this operation attaches its own ConfigurationParentData below, and
                // sent as the parent of the started event.
                ConfigurationParentRef_1_0 parentRef = ConfigurationParents.findParentRef(ctx);

                ProjectEvaluationSpan span = new ProjectEvaluationSpan(
                    projectIds,
                    SpanFactory.create(details.getBuildPath(), details.getProjectPath(), SpanFactory.SpanType.PROJECT_EVALUATION));
                // Records this evaluation on the context as a configuration parent of type
                // PROJECT_EVALUATION carrying this span's id.
                ctx.attach(new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.PROJECT_EVALUATION, span.getId())));
                // The finish callback reads the span back with require, so it must be attached
                // before this start callback returns.
                ctx.attach(span);

                eventSink.send(eventCtx, new ProjectEvaluationStarted_1_2(details.getBuildPath(), details.getProjectPath(), span.getId(), parentRef));
            })
            .onFinish((FinishListener<ConfigureProjectBuildOperationType.Details, ConfigureProjectBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                Timestamp eventCtx = ctx.endTime();

                // The id comes from the span attached at start, through finishId rather than
                // getId.
                long spanId = ctx.require(ProjectEvaluationSpan.class).finishId();

                // The failure goes through exceptionDataStore.record; the other finish callbacks
                // in this class ignore failure.
                eventSink.send(eventCtx, new ProjectEvaluationFinished_1_3(spanId, details.getBuildPath(), details.getProjectPath(), exceptionDataStore.record(failure)));
            });
    }

    private static void registerBeforeProjectEvaluationListener(BuildEventSink eventSink,
                                                                BuildOperationRegistry operations,
                                                                IdStore projectIds) {
        operations.forType(NotifyProjectBeforeEvaluatedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectBeforeEvaluatedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                Timestamp eventCtx = ctx.startTime();

                // attach returns the attached span, so its id is read in the same expression.
                long spanId = ctx.attach(new ProjectEvaluationSpan(
                    projectIds,
                    SpanFactory.create(details.getBuildPath(), details.getProjectPath(), SpanFactory.SpanType.PROJECT_BEFORE_EVALUATE_EXECUTION))
                ).getId();

                eventSink.send(eventCtx, new ProjectBeforeEvaluateExecutionStarted_1_0(spanId, details.getBuildPath(), details.getProjectPath()));
            })
            .onFinish((FinishListener<NotifyProjectBeforeEvaluatedBuildOperationType.Details, NotifyProjectBeforeEvaluatedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                Timestamp eventCtx = ctx.endTime();

                // The finished event carries only the span id; the paths were sent with the
                // started event.
                long spanId = ctx.require(ProjectEvaluationSpan.class).finishId();

                eventSink.send(eventCtx, new ProjectBeforeEvaluateExecutionFinished_1_0(spanId));
            });
    }

    private static void registerAfterProjectEvaluationListener(BuildEventSink eventSink,
                                                               BuildOperationRegistry operations,
                                                               IdStore projectIds) {
        operations.forType(NotifyProjectAfterEvaluatedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectAfterEvaluatedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                Timestamp eventCtx = ctx.startTime();

                long spanId = ctx.attach(new ProjectEvaluationSpan(
                    projectIds,
                    SpanFactory.create(details.getBuildPath(), details.getProjectPath(), SpanFactory.SpanType.PROJECT_AFTER_EVALUATE_EXECUTION))
                ).getId();

                eventSink.send(eventCtx, new ProjectAfterEvaluateExecutionStarted_1_0(spanId, details.getBuildPath(), details.getProjectPath()));
            })
            .onFinish((FinishListener<NotifyProjectAfterEvaluatedBuildOperationType.Details, NotifyProjectAfterEvaluatedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                Timestamp eventCtx = ctx.endTime();

                // Requires the span attached in onStart; the finished event carries only its id.
                long spanId = ctx.require(ProjectEvaluationSpan.class).finishId();

                eventSink.send(eventCtx, new ProjectAfterEvaluateExecutionFinished_1_0(spanId));
            });
    }

    private static void registerProjectsLoadedListener(BuildEventSink eventSink,
                                                       BuildOperationRegistry operations,
                                                       IdStore buildIds) {
        operations.forType(NotifyProjectsLoadedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectsLoadedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                Timestamp eventCtx = ctx.startTime();

                // The tracker is keyed by the build path alone, since this notification covers a
                // whole build and not one project.
                long spanId = ctx.attach(new BuildPathOperationTracker(buildIds, BuildPaths.of(details.getBuildPath()))).getId();

                eventSink.send(eventCtx, new ProjectsLoadedExecutionStarted_1_0(spanId, details.getBuildPath()));
            })
            .onFinish((FinishListener<NotifyProjectsLoadedBuildOperationType.Details, NotifyProjectsLoadedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                Timestamp eventCtx = ctx.endTime();

                // Reads back the tracker attached at start; only its id goes into the finished
                // event.
                long spanId = ctx.require(BuildPathOperationTracker.class).finishId();

                eventSink.send(eventCtx, new ProjectsLoadedExecutionFinished_1_0(spanId));
            });
    }

    private static void registerProjectsEvaluatedListener(BuildEventSink eventSink,
                                                          BuildOperationRegistry operations,
                                                          IdStore buildIds) {
        operations.forType(NotifyProjectsEvaluatedBuildOperationType.class)
            .onStart((OperationStartCallback<NotifyProjectsEvaluatedBuildOperationType.Details> & Serializable) (ctx, details) -> {
                Timestamp eventCtx = ctx.startTime();

                // Same build-path tracker as for projects-loaded, drawing its id from the same
                // buildIds store.
                long spanId = ctx.attach(new BuildPathOperationTracker(buildIds, BuildPaths.of(details.getBuildPath()))).getId();

                eventSink.send(eventCtx, new ProjectsEvaluatedExecutionStarted_1_0(spanId, details.getBuildPath()));
            })
            .onFinish((FinishListener<NotifyProjectsEvaluatedBuildOperationType.Details, NotifyProjectsEvaluatedBuildOperationType.Result> & Serializable) (ctx, details, result, failure) -> {
                Timestamp eventCtx = ctx.endTime();

                // Requires the BuildPathOperationTracker attached in onStart for this operation.
                long spanId = ctx.require(BuildPathOperationTracker.class).finishId();

                eventSink.send(eventCtx, new ProjectsEvaluatedExecutionFinished_1_0(spanId));
            });
    }

    private ProjectEvaluationWiring() {}
}
