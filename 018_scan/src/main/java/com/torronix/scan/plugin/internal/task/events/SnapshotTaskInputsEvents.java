/*
 * register attaches a SnapshotInputsListener for snapshot build operations and gives it the task
 * id mapper and the event writer.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.api.internal.tasks.SnapshotTaskInputsBuildOperationType;

final class SnapshotTaskInputsEvents {

    static void register(EventWriter eventSink, IdMapper<TaskKey, Long> taskIds, ListenerRegistry listenerRegistry) {
        listenerRegistry.addListener(SnapshotTaskInputsBuildOperationType.Details.class, SnapshotTaskInputsBuildOperationType.Result.class, new SnapshotInputsListener(taskIds, eventSink));
    }

    /**
     * The private constructor leaves only the static register to use.
     */
    private SnapshotTaskInputsEvents() {
    }
}
