/*
 * Publishes the start of task graph calculation as an empty TaskGraphCalculationStarted_1_0
 * record. The only data it carries is the start time from TaskGraphListener, used as the send
 * time.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.eventmodel.TaskGraphCalculationStarted_1_0;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;
import com.torronix.scan.plugin.internal.task.time.EventTime;

class TaskGraphCalculationStartedEvent implements EventAction {

    private EventTime operationId;

    TaskGraphCalculationStartedEvent(EventTime operationId) {
        this.operationId = operationId;
    }

    @Override
    public void execute(EventHandler handler) {
        handler.send(operationId, new TaskGraphCalculationStarted_1_0());
    }

}
