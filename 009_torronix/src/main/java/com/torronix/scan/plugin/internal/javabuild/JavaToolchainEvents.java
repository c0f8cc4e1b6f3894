/*
 * Gates Java toolchain usage capture on the build agent version. The listeners in
 * JavaToolchainUsageEvents are registered only when the version is at least
 * GradleVersions.JAVA_TOOLCHAIN_USAGE; otherwise no toolchain events are emitted.
 */
package com.torronix.scan.plugin.internal.javabuild;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.api.OperationRegistry;

public final class JavaToolchainEvents {

    public static void register(EventSink eventSink, OperationRegistry operationRegistry, BuildAgentVersion buildAgentVersion) {
        if (buildAgentVersion.isAtLeast(GradleVersions.JAVA_TOOLCHAIN_USAGE)) {
            JavaToolchainUsageEvents.register(eventSink, operationRegistry);
        }
    }

}
