package com.torronix.scan.plugin.internal.capture.callbacks;

import com.torronix.scan.eventmodel.listener.UserCodeApplicationRef_1_0;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin and script applications of the build by Gradle's application id, so that the user
 * code they register can be traced back to them; the operation of an application carries its ref
 * for the operations it runs.
 */
public final class UserCodeContext {

    private final Map<Long, UserCodeApplicationRef_1_0> applications = new HashMap<>();

    public void applicationStarted(OperationContext operation, long applicationId, UserCodeApplicationRef_1_0 application) {
        applications.put(applicationId, operation.attach(application));
    }
}
