/*
 * Wraps a build operation notification listener for one exact Gradle version, passing started and
 * progress notifications through unchanged and rewriting finished notifications whose result is a
 * task graph calculation result. The rewritten notification keeps every field of the original
 * except the result, which becomes a view exposing requested paths, excluded paths and the task
 * plan while getExecutionPlan throws UnsupportedOperationException. For any other version
 * wrapIfNeeded returns the delegate itself, so no extra layer is added.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.constants.VersionConstants;

import java.util.List;
import java.util.Set;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;
import org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType;
import org.gradle.internal.taskgraph.NodeIdentity;

final class TaskGraphCompatListener implements BuildOperationNotificationListener {
    private final BuildOperationNotificationListener delegate;

    static BuildOperationNotificationListener wrapIfNeeded(GradleVersion gradleVersion, BuildOperationNotificationListener delegate) {
        // The version ID is compared with equals, so only that single version gets the wrapper and
        // every other version goes straight to the delegate.
        if (gradleVersion.getVersionId().equals(VersionConstants.TASK_GRAPH_CALCULATION)) {
            return new TaskGraphCompatListener(delegate, gradleVersion);
        }
        return delegate;
    }

    private TaskGraphCompatListener(BuildOperationNotificationListener delegate, GradleVersion gradleVersion) {
        this.delegate = delegate;
    }

    @Override
    public void started(BuildOperationStartedNotification notification) {
        delegate.started(notification);
    }

    @Override
    public void progress(BuildOperationProgressNotification notification) {
        delegate.progress(notification);
    }

    @Override
    public void finished(BuildOperationFinishedNotification notification) {
        // Only task graph results are replaced; finished notifications of other operations reach
        // the delegate as the same object.
        if (notification.getNotificationOperationResult() instanceof CalculateTaskGraphBuildOperationType.Result) {
            notification = withTaskGraphResult(
                notification,
                (CalculateTaskGraphBuildOperationType.Result) notification.getNotificationOperationResult()
            );
        }
        delegate.finished(notification);
    }

    /**
     * Returns a new notification that reads ID, parent ID, timestamp, details and failure from the
     * original on each call, while its result is the stripped view built once here.
     */
    private static BuildOperationFinishedNotification withTaskGraphResult(
        BuildOperationFinishedNotification notification,
        CalculateTaskGraphBuildOperationType.Result result
    ) {
        CalculateTaskGraphBuildOperationType.Result stripped = stripExecutionPlan(result);
        return new BuildOperationFinishedNotification() {
            @Override
            public Object getNotificationOperationId() {
                return notification.getNotificationOperationId();
            }

            @Override
            public Object getNotificationOperationParentId() {
                return notification.getNotificationOperationParentId();
            }

            @Override
            public long getNotificationOperationFinishedTimestamp() {
                return notification.getNotificationOperationFinishedTimestamp();
            }

            @Override
            public Object getNotificationOperationDetails() {
                return notification.getNotificationOperationDetails();
            }

            @Override
            public Object getNotificationOperationResult() {
                return stripped;
            }

            @Override
            public Throwable getNotificationOperationFailure() {
                return notification.getNotificationOperationFailure();
            }
        };
    }

    /**
     * Returns a view of the result whose execution plan is not available.
     */
    private static CalculateTaskGraphBuildOperationType.Result stripExecutionPlan(CalculateTaskGraphBuildOperationType.Result payload) {
        // The task plan is fetched once when the view is created and the same list is returned on
        // every call, whereas requested and excluded paths are read from the payload on each call.
        List<CalculateTaskGraphBuildOperationType.PlannedTask> taskPlan = payload.getTaskPlan();
        return new CalculateTaskGraphBuildOperationType.Result() {
            @Override
            public List<String> getRequestedTaskPaths() {
                return payload.getRequestedTaskPaths();
            }

            @Override
            public List<String> getExcludedTaskPaths() {
                return payload.getExcludedTaskPaths();
            }

            @Override
            public List<CalculateTaskGraphBuildOperationType.PlannedTask> getTaskPlan() {
                return taskPlan;
            }

            @Override
            public List<CalculateTaskGraphBuildOperationType.PlannedNode> getExecutionPlan(Set<NodeIdentity.NodeType> set) {
                // Any call for the execution plan of a rewritten result fails here, whatever node
                // types are requested.
                throw new UnsupportedOperationException();
            }
        };
    }
}
