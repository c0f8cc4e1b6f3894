/*
 * Registers the user-code operation listeners only when the running Gradle version is at least
 * USER_CODE_OPERATIONS; on older versions register does nothing, so no listeners are attached to
 * the registry.
 */
package com.torronix.scan.plugin.internal.usercode;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.capture.callbacks.UserCodeContext;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

public final class UserCodeOperations {

    public static void register(BuildOperationRegistry operations, UserCodeContext context, BuildAgentVersion gradleVersion) {
        if (gradleVersion.isAtLeast(GradleVersions.USER_CODE_OPERATIONS)) {
            UserCodeOperationListeners.register(operations, context);
        }
    }

}
