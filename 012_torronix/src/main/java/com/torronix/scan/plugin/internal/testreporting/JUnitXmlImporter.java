package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.develocity.agent.gradle.internal.test.JUnitXmlImportResult;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.junit.xml.streaming.parser.JUnitXmlStreamingParser;
import com.torronix.junit.xml.streaming.parser.TestEventHandler;
import com.torronix.scan.eventmodel.gradle.TestFinished_1_1;
import com.torronix.scan.eventmodel.gradle.TestOutput_1_0;
import com.torronix.scan.eventmodel.gradle.TestStarted_1_3;
import com.torronix.scan.eventmodel.gradle.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.gradle.testdistribution.ExecutorRestriction_1;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.api.BuildOperations;
import com.torronix.scan.plugin.internal.operations.api.OperationStartedCallback;
import com.torronix.scan.plugin.internal.operations.api.SerializableOperationFinishCallback;
import com.torronix.scan.plugin.internal.store.ValueStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns JUnit XML import results into test events attached to the task they reference. Event times
 * are based on that task's start time.
 */
public class JUnitXmlImporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(JUnitXmlImporter.class);

    public static void register(EventSink eventSink,
                                BuildOperations operations,
                                ExceptionDataStore exceptionDataStore,
                                ValueStore<? super TaskNodeId> nodeIdStore,
                                BuildAgentVersion gradleVersion) {
        // Start times of executed tasks, used as the base time for imported test events.
        final Map<TaskKey, Timestamp> taskStartTimes = new HashMap<>();
        // Records the start of every executed task. The key is built from the same build path,
        // task path and id as resolveTaskKey, so later lookups match. Entries are never removed
        // here.
        operations.forType(ExecuteTaskBuildOperationType.class).onStarted((OperationStartedCallback<ExecuteTaskBuildOperationType.Details> & Serializable) (ctx, details) -> {
            Timestamp startTime = ctx.getStartTime();
            TaskKey taskKey = TaskKey.of(details.getBuildPath(), details.getTaskPath(), details.getTaskId());
            taskStartTimes.put(taskKey, startTime);
        });
        operations.byResult()
            .onFinished(JUnitXmlImportResult.class,
                (SerializableOperationFinishCallback<Object, JUnitXmlImportResult> & Serializable) (callbackContext, operation, finishContext, opResult) -> {
                    TaskKey taskKey = resolveTaskKey(opResult.getReferenceTask(), gradleVersion);
                    try {
                        long taskId = nodeIdStore.getId(taskKey);
                        // No recorded start means no execution of the referenced task was seen in
                        // this build. An error is logged and nothing is imported.
                        Timestamp startTime = taskStartTimes.get(taskKey);
                        if (startTime == null) {
                            LOGGER.error("The JUnit XML import task cannot be invoked directly, please execute the respective test task instead.");
                            return;
                        }
                        TestEventHandler forwarder = new JUnitXmlEventForwarder(eventSink, taskId);
                        // Each parsed failure is turned into a Long through the exception store.
                        JUnitXmlStreamingParser.parse(opResult.getReportFiles(), opResult.getParseSettings(), startTime, forwarder, (Function<Throwable, Long> & Serializable) exceptionDataStore::record);
                    } catch (Exception e) {
                        LOGGER.error("There was an error while importing the JUnit XML", e);
                    }

                });
    }

    private static TaskKey resolveTaskKey(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        return TaskKey.of(resolveBuildPath(referenceTask, gradleVersion), resolveTaskPath(referenceTask, gradleVersion), referenceTask.getId());
    }

    @SuppressWarnings("deprecation")
    private static String resolveBuildPath(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        // From TASK_IDENTITY_BUILD_PATH on, the getter is used. Older versions read the deprecated
        // field, which the suppression covers.
        return gradleVersion.isAtLeast(GradleVersions.TASK_IDENTITY_BUILD_PATH) ? referenceTask.getBuildPath() : referenceTask.buildPath.getPath();
    }

    @SuppressWarnings("deprecation")
    private static String resolveTaskPath(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        // Older versions take the task path from the deprecated projectPath field.
        return gradleVersion.isAtLeast(GradleVersions.TASK_IDENTITY_TASK_PATH) ? referenceTask.getTaskPath() : referenceTask.projectPath.getPath();
    }

    private static class JUnitXmlEventForwarder implements TestEventHandler {

        private final EventSink eventSink;
        private final long taskId;

        /**
         * Every forwarded event is tagged with the id of the referenced task, not of the import
         * operation.
         */
        JUnitXmlEventForwarder(EventSink eventSink, long taskId) {
            this.eventSink = eventSink;
            this.taskId = taskId;
        }

        @Override
        public void onTestStarted(Timestamp timestamp, long id, Long parent, String name, String className, boolean suite) {
            // Imported tests carry no executor information: null executor fields,
            // ExecutorRestriction_1.NONE and the default assignment reason.
            TestStarted_1_3 testStarted = new TestStarted_1_3(taskId, id, parent, name, className, suite, null, null, ExecutorRestriction_1.NONE, null, TestExecutorAssignmentReason_1.DEFAULT);
            eventSink.emit(timestamp, testStarted);
        }

        @Override
        public void onTestOutput(Timestamp timestamp, long owner, String message, boolean stdErr) {
            TestOutput_1_0 testOutput = new TestOutput_1_0(taskId, owner, message, stdErr);
            eventSink.emit(timestamp, testOutput);
        }

        @Override
        public void onTestFinished(Timestamp timestamp, long id, boolean failed, boolean skipped, Long failureId) {
            TestFinished_1_1 testFinished = new TestFinished_1_1(taskId, id, failed, skipped, failureId);
            eventSink.emit(timestamp, testFinished);
        }
    }


}
