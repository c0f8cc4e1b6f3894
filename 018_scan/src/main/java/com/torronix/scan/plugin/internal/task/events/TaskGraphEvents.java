/*
 * Attaches a TaskGraphListener for task graph calculation operations, so the start and finish of
 * that operation reach the given event writer.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType;

final class TaskGraphEvents {

    static void register(EventWriter eventSink, ListenerRegistry listenerRegistry) {
        listenerRegistry.addListener(CalculateTaskGraphBuildOperationType.Details.class, CalculateTaskGraphBuildOperationType.Result.class, new TaskGraphListener(eventSink));
    }

    /**
     * Not instantiable, since only the static register is used.
     */
    private TaskGraphEvents() {
    }
}
