/*
 * Attaches a single ConfigureProjectObserver to configure-project build operations, which
 * guarantees the observer only ever receives details and results of that operation type.
 */
package com.torronix.scan.plugin.internal.capture.evaluation;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

import org.gradle.configuration.project.ConfigureProjectBuildOperationType;

final class ConfigureProjectRegistrar {

    private ConfigureProjectRegistrar() {}

    static void register(EventWriter sink, ListenerRegistry operationListenerRegistry) {
        ConfigureProjectObserver callback = new ConfigureProjectObserver(sink);
        operationListenerRegistry.addListener(ConfigureProjectBuildOperationType.Details.class, ConfigureProjectBuildOperationType.Result.class, callback);
    }
}
