/*
 * Chooses one of two lifecycle listener sets by build agent version. Versions at least
 * GradleVersions.CURRENT_LIFECYCLE_EVENTS use CurrentLifecycleEventsRegistrar and older ones use
 * LifecycleEventsRegistrar, never both, so each lifecycle step is reported by a single registrar.
 */
package com.torronix.scan.plugin.internal.lifecycle;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.api.OperationRegistry;

public final class BuildLifecycleEvents {

    public static void register(EventSink eventSink, OperationRegistry operationRegistry, BuildAgentVersion buildAgentVersion) {
        if (buildAgentVersion.isAtLeast(GradleVersions.CURRENT_LIFECYCLE_EVENTS)) {
            CurrentLifecycleEventsRegistrar.register(eventSink, operationRegistry);
        } else {
            LifecycleEventsRegistrar.register(eventSink, operationRegistry);
        }
    }

}
