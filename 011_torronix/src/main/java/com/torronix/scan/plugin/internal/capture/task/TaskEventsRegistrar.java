/*
 * Registers the task event handlers on the build operation listener manager. Node action and task
 * node listeners are added only on agent versions that support them. The node id store goes to
 * both the task handler and the task node listener, so both take ids from the same store.
 */
package com.torronix.scan.plugin.internal.capture.task;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.capture.action.node.NodeActionKey;
import com.torronix.scan.plugin.internal.capture.node.NodeIdStore;
import com.torronix.scan.plugin.internal.common.IdStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationListenerManager;

public final class TaskEventsRegistrar {

    public static void register(EventSink eventSink,
                                BuildOperationListenerManager buildOperationListenerManager,
                                NodeIdStore buildOperationIdStore,
                                IdStore<NodeActionKey> nodeActionIdStore,
                                BuildAgentVersion buildAgentVersion,
                                TaskRegistrationCounter taskRegistrationCounter) {

        TaskEventsHandler.register(eventSink, buildOperationListenerManager, buildOperationIdStore, buildAgentVersion, taskRegistrationCounter);

        // The two version checks are independent, so either, both or neither of the extra
        // listeners may be registered.
        if (buildAgentVersion.isAtLeast(GradleVersions.NODE_ACTIONS)) {
            NodeActionEvents.register(eventSink, buildOperationListenerManager, nodeActionIdStore);
        }
        if (buildAgentVersion.isAtLeast(GradleVersions.SKIP_REASON_MESSAGE)) {
            TaskNodeEvents.register(buildOperationListenerManager, buildOperationIdStore);
        }
    }

}
