/*
 * Publishes the end of task graph calculation as a TaskGraphCalculationFinished_1_0 record
 * carrying the requested and excluded task paths. It is stamped with the finish time that
 * TaskGraphListener supplies.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.eventmodel.TaskGraphCalculationFinished_1_0;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.task.time.EventTime;

import org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType;

/**
 * Holds the graph calculation result until `execute` reads its task path lists.
 */
class TaskGraphCalculationFinishedEvent implements EventAction {

    private EventTime operationId;
    private CalculateTaskGraphBuildOperationType.Result result;

    TaskGraphCalculationFinishedEvent(EventTime operationId, CalculateTaskGraphBuildOperationType.Result result) {
        this.operationId = operationId;
        this.result = result;
    }

    @Override
    public void execute(EventHandler handler) {
        // Both path lists go out as the result returns them, with no null-to-empty conversion,
        // unlike the task events here.
        handler.send(operationId, new TaskGraphCalculationFinished_1_0(result.getRequestedTaskPaths(), result.getExcludedTaskPaths()));
    }

}
