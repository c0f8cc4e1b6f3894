/*
 * Registers annotation processor capture only when the build agent version is at least
 * GradleVersions.ANNOTATION_PROCESSOR_DETAILS. Otherwise no listener is added, the collector
 * receives no executions, and its buildData returns null.
 */
package com.torronix.scan.plugin.internal.javabuild;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.operations.api.OperationRegistry;

public final class JavaCompileEvents {

    public static void register(OperationRegistry operationRegistry, AnnotationProcessorCollector processorCollector, BuildAgentVersion buildAgentVersion) {
        if (buildAgentVersion.isAtLeast(GradleVersions.ANNOTATION_PROCESSOR_DETAILS)) {
            AnnotationProcessorEvents.register(operationRegistry, processorCollector);
        }
    }

}
