package com.torronix.scan.plugin.internal.capture.task;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.store.ValueStore;

/**
 * Task execution, registration and realization, as TaskEventsHandler captures them. The task ids
 * come from the store the other task capture shares.
 */
public final class TaskExecutionCapturer {

    public static void attach(EventSink eventSink, BuildOperationRegistry operations, ValueStore<? super TaskNodeId> taskIds, BuildAgentVersion gradleVersion) {
        TaskEventsHandler.register(eventSink, operations, taskIds, gradleVersion, new TaskRegistrationCounter());
    }

    private TaskExecutionCapturer() {
    }
}
