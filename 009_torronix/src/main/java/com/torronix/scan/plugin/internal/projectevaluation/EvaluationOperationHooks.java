/*
 * Turns Gradle project-configuration build operations into scan events, each operation producing a
 * started event at its start time and a finished event at its finish time. Project configuration
 * events carry the build and project path and, on finish, the stored failure. The before-evaluate,
 * after-evaluate, projects-loaded and projects-evaluated notifications instead get a numeric
 * execution id at start. That id is kept as an attachment on the operation and read back at
 * finish, so their finished events carry only the id. Two id stores created per register call
 * supply these ids, one keyed by project and one by build path.
 */
package com.torronix.scan.plugin.internal.projectevaluation;

import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectAfterEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectBeforeEvaluateExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationFinished_1_2;
import com.torronix.scan.eventmodel.gradle.ProjectEvaluationStarted_1_1;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsEvaluatedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ProjectsLoadedExecutionStarted_1_0;
import com.torronix.scan.plugin.internal.capture.BuildPathIdEntry;
import com.torronix.scan.plugin.internal.capture.BuildPathKey;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.IdStores;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationFinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationRegistry;

import java.io.Serializable;

import org.gradle.configuration.project.ConfigureProjectBuildOperationType;
import org.gradle.configuration.project.NotifyProjectAfterEvaluatedBuildOperationType;
import org.gradle.configuration.project.NotifyProjectBeforeEvaluatedBuildOperationType;
import org.gradle.initialization.NotifyProjectsEvaluatedBuildOperationType;
import org.gradle.initialization.NotifyProjectsLoadedBuildOperationType;

final class EvaluationOperationHooks {

    /**
     * Each call creates its own pair of id stores, so listeners registered by separate calls do
     * not share ids.
     */
    static void register(EventSink eventSink, OperationRegistry operations, ExceptionDataStore exceptionDataStore) {
        // Configuration events need no id because both start and finish carry the build and
        // project path. The failure is handed to exceptionDataStore as given, with no null check
        // here, and whatever the store returns goes into the finished event.
        operations.forType(ConfigureProjectBuildOperationType.class)
            .onStarted((OperationStartListener<ConfigureProjectBuildOperationType.Details> & Serializable) (operation, details) ->
                eventSink.emit(operation.startTime(), new ProjectEvaluationStarted_1_1(details.getBuildPath(), details.getProjectPath()))
            )
            .onFinished((OperationFinishListener<ConfigureProjectBuildOperationType.Details, ConfigureProjectBuildOperationType.Result> & Serializable) (operation, details, result, failure) ->
                eventSink.emit(operation.finishTime(), new ProjectEvaluationFinished_1_2(
                    details.getBuildPath(),
                    details.getProjectPath(),
                    exceptionDataStore.store(failure))
                )
            );


        // Project evaluation listener notifications are split into before and after pairs of events.
        // An id from a per-project id store correlates each started event with its finished event in the scan event stream.
        IdStore pathIds = IdStores.create();
        // Shared by the before-evaluate and after-evaluate listeners below, just as pathIds is
        // shared by the projects-loaded and projects-evaluated listeners.
        IdStore idsByKey = IdStores.create();

        operations.forType(NotifyProjectBeforeEvaluatedBuildOperationType.class)
            .onStarted((OperationStartListener<NotifyProjectBeforeEvaluatedBuildOperationType.Details> & Serializable) (operation, details) -> {
                Timestamp timestamp = operation.startTime();
                // attach returns the entry so allocateId can be chained, and the entry stays on
                // this operation for the finish listener. For example, project :app in root build
                // : gives the key (":", ":app").
                long execution = operation.attach(new ProjectIdEntry(idsByKey, ProjectKey.of(details.getBuildPath(), details.getProjectPath()))).allocateId();
                eventSink.emit(timestamp, new ProjectBeforeEvaluateExecutionStarted_1_0(execution, details.getBuildPath(), details.getProjectPath()));
            })
            .onFinished((OperationFinishListener<NotifyProjectBeforeEvaluatedBuildOperationType.Details, NotifyProjectBeforeEvaluatedBuildOperationType.Result> & Serializable) (operation, details, result, failure) -> {
                Timestamp timestamp = operation.finishTime();
                // Reads back the entry attached at start, so this relies on the start listener
                // having run for the same operation. The finished event is linked to its started
                // event only through this id.
                long execution = operation.attachment(ProjectIdEntry.class).id();
                eventSink.emit(timestamp, new ProjectBeforeEvaluateExecutionFinished_1_0(execution));
            });

        operations.forType(NotifyProjectAfterEvaluatedBuildOperationType.class)
            .onStarted((OperationStartListener<NotifyProjectAfterEvaluatedBuildOperationType.Details> & Serializable) (operation, details) -> {
                Timestamp timestamp = operation.startTime();
                // Same key type and store as before-evaluate, so both kinds of notification for
                // one project draw ids from idsByKey under an equal ProjectKey.
                long execution = operation.attach(new ProjectIdEntry(idsByKey, ProjectKey.of(details.getBuildPath(), details.getProjectPath()))).allocateId();
                eventSink.emit(timestamp, new ProjectAfterEvaluateExecutionStarted_1_0(execution, details.getBuildPath(), details.getProjectPath()));
            })
            .onFinished((OperationFinishListener<NotifyProjectAfterEvaluatedBuildOperationType.Details, NotifyProjectAfterEvaluatedBuildOperationType.Result> & Serializable) (operation, details, result, failure) -> {
                Timestamp timestamp = operation.finishTime();
                long execution = operation.attachment(ProjectIdEntry.class).id();
                eventSink.emit(timestamp, new ProjectAfterEvaluateExecutionFinished_1_0(execution));
            });

        // Projects loaded and projects evaluated notifications use ids keyed by build path.
        operations.forType(NotifyProjectsLoadedBuildOperationType.class)
            .onStarted((OperationStartListener<NotifyProjectsLoadedBuildOperationType.Details> & Serializable) (operation, details) -> {
                    Timestamp timestamp = operation.startTime();
                    // Keyed by build path alone, the only path these details carry.
                    long execution = operation.attach(new BuildPathIdEntry(pathIds, BuildPathKey.of(details.getBuildPath()))).allocateId();
                    eventSink.emit(timestamp, new ProjectsLoadedExecutionStarted_1_0(execution, details.getBuildPath()));
                }
            )
            .onFinished((OperationFinishListener<NotifyProjectsLoadedBuildOperationType.Details, NotifyProjectsLoadedBuildOperationType.Result> & Serializable) (operation, details, result, failure) -> {
                Timestamp timestamp = operation.finishTime();
                long execution = operation.attachment(BuildPathIdEntry.class).id();
                eventSink.emit(timestamp, new ProjectsLoadedExecutionFinished_1_0(execution));
            });

        operations.forType(NotifyProjectsEvaluatedBuildOperationType.class)
            .onStarted((OperationStartListener<NotifyProjectsEvaluatedBuildOperationType.Details> & Serializable) (operation, details) -> {
                    Timestamp timestamp = operation.startTime();
                    // Draws from pathIds, the store also used by projects-loaded, under an equal
                    // BuildPathKey for a given build.
                    long execution = operation.attach(new BuildPathIdEntry(pathIds, BuildPathKey.of(details.getBuildPath()))).allocateId();
                    eventSink.emit(timestamp, new ProjectsEvaluatedExecutionStarted_1_0(execution, details.getBuildPath()));
                }
            )
            .onFinished((OperationFinishListener<NotifyProjectsEvaluatedBuildOperationType.Details, NotifyProjectsEvaluatedBuildOperationType.Result> & Serializable) (operation, details, result, failure) -> {
                Timestamp timestamp = operation.finishTime();
                long execution = operation.attachment(BuildPathIdEntry.class).id();
                eventSink.emit(timestamp, new ProjectsEvaluatedExecutionFinished_1_0(execution));
            });

    }

    /**
     * Not instantiable; only the static register method is used.
     */
    private EvaluationOperationHooks() {
    }


}
