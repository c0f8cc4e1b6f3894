/*
 * Forwards task graph calculation operations to the event writer as two events. A started event
 * stamped with the node's start time is sent when the operation begins, and a finished event
 * stamped with the finish time and holding the result is sent when it ends. The listener keeps no
 * state beyond the writer.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.task.time.EventTime;

import org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType;

final class TaskGraphListener extends OperationCallback<CalculateTaskGraphBuildOperationType.Details, CalculateTaskGraphBuildOperationType.Result> {

    private EventWriter eventSink;

    TaskGraphListener(EventWriter eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onStarted(OperationNode node, CalculateTaskGraphBuildOperationType.Details details) {
        EventTime operationId = node.getStartTime();
        eventSink.submit(new TaskGraphCalculationStartedEvent(operationId));
    }

    @Override
    public void onFinished(ScopedOperation operation, CalculateTaskGraphBuildOperationType.Result result) {
        EventTime operationId = operation.getFinishTime();
        // The result object is held unread until the event's execute runs.
        eventSink.submit(new TaskGraphCalculationFinishedEvent(operationId, result));
    }
}
