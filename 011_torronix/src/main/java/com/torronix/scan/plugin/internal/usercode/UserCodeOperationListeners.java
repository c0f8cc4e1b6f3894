package com.torronix.scan.plugin.internal.usercode;

import com.torronix.scan.plugin.internal.callbacks.DomainObjectCollectionCallbackEvents;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The listeners of the operations Gradle runs user code in that only keep the user code context
 * informed: the collection callbacks' executions.
 */
final class UserCodeOperationListeners {

    static void register(BuildOperationRegistry operations, UserCodeContext context) {
        DomainObjectCollectionCallbackEvents.registerCollectionCallbackEvents(operations, context);
    }

    private UserCodeOperationListeners() {
    }
}
