/*
 * Marks the build clock as synchronized when the populated task graph contains the
 * publish-previous task. The graph must be populated first, and the field named scanPublisher
 * holds that clock.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.plugin.internal.clock.BuildClock;
import com.torronix.scan.plugin.internal.publish.PublishPreviousTask;
import org.gradle.api.execution.TaskExecutionGraph;
import org.gradle.api.execution.TaskExecutionGraphListener;

final class PreviousTaskGraphListener implements TaskExecutionGraphListener {

    private PublishPreviousTask publishTask;
    private BuildClock scanPublisher;

    PreviousTaskGraphListener(PublishPreviousTask task, BuildClock clock) {
        publishTask = task;
        scanPublisher = clock;
    }

    public void graphPopulated(TaskExecutionGraph graph) {
        // If the task is not in the graph, the clock is left unchanged.
        if (graph.hasTask(publishTask)) {
            scanPublisher.markSynchronized();
        }
    }

}
