/*
 * Sits in front of another build-operation listener and withholds notifications that arrive while
 * a buildSrc build is running. A start whose details are BuildBuildSrcBuildOperationType.Details
 * turns suppression on and records that operation's id; that start is not forwarded. A finish that
 * carries a buildSrc Result, or whose id matches the recorded one, turns suppression off and is
 * not forwarded either. Any other start, progress or finish notification reaches the delegate only
 * while suppression is off.
 */
package com.torronix.scan.plugin.internal.operations;

import org.gradle.initialization.buildsrc.BuildBuildSrcBuildOperationType;
import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * Drops build operations caused by buildSrc.
 */
final class BuildSrcOperationFilter implements BuildOperationNotificationListener {

    private final BuildOperationNotificationListener delegate;

    /**
     * A single flag, not a counter. The first buildSrc finish clears it, even for nested buildSrc
     * operations.
     */
    private volatile boolean suppressing;

    /**
     * Id of the latest buildSrc start; a later buildSrc start overwrites it.
     */
    private volatile Object buildSrcOperationId;

    BuildSrcOperationFilter(BuildOperationNotificationListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void started(BuildOperationStartedNotification buildOperationStartedNotification) {
        if (buildOperationStartedNotification.getNotificationOperationDetails() instanceof BuildBuildSrcBuildOperationType.Details) {
            suppressing = true;
            buildSrcOperationId = buildOperationStartedNotification.getNotificationOperationId();
        } else if (!suppressing) {
            delegate.started(buildOperationStartedNotification);
        }
    }

    @Override
    public final void progress(BuildOperationProgressNotification buildOperationProgressNotification) {
        if (!suppressing) {
            delegate.progress(buildOperationProgressNotification);
        }
    }

    @Override
    public final void finished(BuildOperationFinishedNotification buildOperationFinishedNotification) {
        // Before any buildSrc start the recorded id is null, so the id check matches no operation
        // that has a non-null id.
        if (buildOperationFinishedNotification.getNotificationOperationResult() instanceof BuildBuildSrcBuildOperationType.Result
                || buildOperationFinishedNotification.getNotificationOperationId().equals(buildSrcOperationId)) {
            suppressing = false;
        } else if (!suppressing) {
            delegate.finished(buildOperationFinishedNotification);
        }
    }

}
