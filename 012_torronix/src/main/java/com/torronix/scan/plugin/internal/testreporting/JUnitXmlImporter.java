/*
 * Two listeners on task execution build operations share one map of task start times. The start
 * callback fills the map for every executed task. The progress callback picks out JUnitXmlReport
 * payloads, builds a key for the task each report references and looks up that task's id and start
 * time before parsing. The referenced task must therefore have started before the report is
 * announced. Any exception from the lookup or the parse is logged, and nothing is thrown back to
 * the operation listener.
 */
package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.junit.xml.streaming.parser.ReportParser;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.junitxml.JUnitXmlReport;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.OperationProgressCallback;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;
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
 * Turns the JUnit XML reports an import task announces into test events attached to the task they
 * reference. Event times are based on that task's start time.
 */
public class JUnitXmlImporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(JUnitXmlImporter.class);

    public static void register(EventSink eventSink,
                                BuildOperationRegistry operations,
                                ExceptionDataStore exceptionDataStore,
                                ValueStore<? super TaskNodeId> nodeIdStore,
                                BuildAgentVersion gradleVersion) {
        // Start times of executed tasks, used as the base time for imported test events.
        final Map<TaskKey, Timestamp> taskStartTimes = new HashMap<>();
        // Keys are built from the operation's build path, task path and task id. A report is
        // imported only if the key that resolveTaskKey builds for it equals a key stored here.
        operations.forType(ExecuteTaskBuildOperationType.class).onStart((OperationStartCallback<ExecuteTaskBuildOperationType.Details> & Serializable) (ctx, details) -> {
            Timestamp startTime = ctx.startTime();
            TaskKey taskKey = TaskKey.of(details.getBuildPath(), details.getTaskPath(), details.getTaskId());
            // Nothing removes entries, so the map gains one entry per distinct task key. A second
            // start under the same key overwrites the earlier time.
            taskStartTimes.put(taskKey, startTime);
        });
        // Each report the import task announces is read as soon as it is announced.
        operations.forType(ExecuteTaskBuildOperationType.class)
            .onProgress((OperationProgressCallback<ExecuteTaskBuildOperationType.Details, Object> & Serializable) (callbackContext, importTask, timestamp, progress) -> {
                // Other progress payloads of task execution are ignored.
                if (!(progress instanceof JUnitXmlReport)) {
                    return;
                }
                JUnitXmlReport report = (JUnitXmlReport) progress;
                // importTask is not used. The key comes from the report's reference task, so a
                // report is matched against that task's start.
                TaskKey taskKey = resolveTaskKey(report.getReferenceTask(), gradleVersion);
                try {
                    // Any exception thrown from here to the parse is caught below and only logged,
                    // so it does not leave the listener.
                    long taskId = nodeIdStore.getId(taskKey);
                    Timestamp startTime = taskStartTimes.get(taskKey);
                    // No start time means the referenced task has not started under this key. The
                    // report is then skipped, and the log message covers the case where the import
                    // task is run directly.
                    if (startTime == null) {
                        LOGGER.error("The JUnit XML import task cannot be invoked directly, please execute the respective test task instead.");
                        return;
                    }
                    // exceptionDataStore::record turns each throwable met while parsing into a
                    // long, which the parser receives along with the task id, start time and sink.
                    ReportParser.parseFile(report.getFile(), report.getDialect(), taskId, startTime, eventSink, (Function<Throwable, Long> & Serializable) exceptionDataStore::record);
                } catch (Exception e) {
                    LOGGER.error("There was an error while importing the JUnit XML", e);
                }
            });
    }

    private static TaskKey resolveTaskKey(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        return TaskKey.of(resolveBuildPath(referenceTask, gradleVersion), resolveTaskPath(referenceTask, gradleVersion), referenceTask.getId());
    }

    /**
     * Before TASK_IDENTITY_BUILD_PATH the build path is read from the buildPath field's path
     * rather than the getter. The suppression covers whichever of the two is deprecated.
     */
    @SuppressWarnings("deprecation")
    private static String resolveBuildPath(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        return gradleVersion.isAtLeast(GradleVersions.TASK_IDENTITY_BUILD_PATH) ? referenceTask.getBuildPath() : referenceTask.buildPath.getPath();
    }

    @SuppressWarnings("deprecation")
    private static String resolveTaskPath(TaskIdentity<?> referenceTask, BuildAgentVersion gradleVersion) {
        // Before TASK_IDENTITY_TASK_PATH the project path is read, rather than the task path, as
        // the task path part of the key.
        return gradleVersion.isAtLeast(GradleVersions.TASK_IDENTITY_TASK_PATH) ? referenceTask.getTaskPath() : referenceTask.projectPath.getPath();
    }
}
