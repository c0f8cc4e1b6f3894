/*
 * Registers one listener for Gradle's apply-plugin build operations, pairing their details and
 * result types with an ApplyPluginOperationListener. LOG is also the logger that this listener
 * hands to the emitter.
 */
package com.torronix.scan.plugin.internal.capture.android;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

import org.gradle.api.internal.plugins.ApplyPluginBuildOperationType;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

final class ApplyPluginListener {

    static final Logger LOG = Logging.getLogger(ApplyPluginListener.class);

    static void registerOperationListener(EventWriter publisher, ListenerRegistry listenerRegistry) {
        listenerRegistry.addListener(
                ApplyPluginBuildOperationType.Details.class,
                ApplyPluginBuildOperationType.Result.class,
                new ApplyPluginOperationListener(publisher)
        );
    }

    private ApplyPluginListener() {}

}
