/*
 * Adds a listener layer only when the Gradle version maps to the 6.2 release. Started and progress
 * notifications go to the delegate unchanged. A finished notification whose result is a task-graph
 * calculation result is swapped for a copy whose result returns a task plan fetched once, when the
 * notification arrives. Every other getter of the copy reads through to the original notification
 * or result. Finished notifications with any other result, including a null result, pass through
 * untouched.
 */
package com.torronix.scan.plugin.internal.listener;

import com.torronix.nullability.Nullable;
import com.torronix.scan.version.KnownToolVersion;
import com.torronix.scan.version.ToolVersion;

import java.util.List;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;
import org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType;

/**
 * On Gradle 6.2, replaces the {@link CalculateTaskGraphBuildOperationType} result of finished notifications
 * with a wrapper that reads the task plan once.
 */
final class TaskGraphPatchingListener implements BuildOperationNotificationListener {

    /**
     * The comparison uses toHighestPatch, so the check is made on that normalized version and not
     * the exact one. For any other version the delegate itself is returned and no extra layer is
     * added.
     */
    static BuildOperationNotificationListener wrapIfNeeded(ToolVersion gradleVersion, BuildOperationNotificationListener delegate) {
        if (gradleVersion.toHighestPatch().equals(KnownToolVersion.V6_2.getVersion())) {
            return new TaskGraphPatchingListener(delegate);
        } else {
            return delegate;
        }
    }

    private final BuildOperationNotificationListener delegate;

    private TaskGraphPatchingListener(BuildOperationNotificationListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void started(BuildOperationStartedNotification buildOperationStartedNotification) {
        delegate.started(buildOperationStartedNotification);
    }

    @Override
    public void progress(BuildOperationProgressNotification buildOperationProgressNotification) {
        delegate.progress(buildOperationProgressNotification);
    }

    @Override
    public void finished(BuildOperationFinishedNotification buildOperationFinishedNotification) {
        final BuildOperationFinishedNotification adjusted;
        // A null result fails instanceof and takes the pass-through branch.
        if (buildOperationFinishedNotification.getNotificationOperationResult() instanceof CalculateTaskGraphBuildOperationType.Result) {
            adjusted = patchFinished(buildOperationFinishedNotification, (CalculateTaskGraphBuildOperationType.Result) buildOperationFinishedNotification.getNotificationOperationResult());
        } else {
            adjusted = buildOperationFinishedNotification;
        }
        delegate.finished(adjusted);
    }

    /**
     * patchResult runs eagerly here, so the task plan is read before the delegate receives the
     * notification, not when the delegate later asks for it.
     */
    private static BuildOperationFinishedNotification patchFinished(BuildOperationFinishedNotification notification, CalculateTaskGraphBuildOperationType.Result result) {
        CalculateTaskGraphBuildOperationType.Result patchedResult = patchResult(result);
        // Forwards operation id, parent id (which may be null), finished timestamp, details and
        // failure to the original on every call; only the result is replaced.
        return new BuildOperationFinishedNotification() {
            @Override
            public Object getNotificationOperationId() {
                return notification.getNotificationOperationId();
            }

            @Override
            @Nullable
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
                return patchedResult;
            }

            @Override
            public Throwable getNotificationOperationFailure() {
                return notification.getNotificationOperationFailure();
            }
        };
    }

    /**
     * Only the task plan is captured; requested and excluded task paths are still read from the
     * original result on each call.
     */
    private static CalculateTaskGraphBuildOperationType.Result patchResult(CalculateTaskGraphBuildOperationType.Result result) {
        // getTaskPlan is called exactly once per patched result, and later calls to the wrapper's
        // getTaskPlan return this same list object.
        List<CalculateTaskGraphBuildOperationType.PlannedTask> plannedTasks = result.getTaskPlan();

        return new CalculateTaskGraphBuildOperationType.Result() {
            @Override
            public List<String> getRequestedTaskPaths() {
                return result.getRequestedTaskPaths();
            }

            @Override
            public List<String> getExcludedTaskPaths() {
                return result.getExcludedTaskPaths();
            }

            @Override
            public List<CalculateTaskGraphBuildOperationType.PlannedTask> getTaskPlan() {
                return plannedTasks;
            }
        };
    }

}
