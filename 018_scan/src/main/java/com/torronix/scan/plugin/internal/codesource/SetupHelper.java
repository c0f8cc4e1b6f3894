/*
 * Non-instantiable helper for full per-project setup: it registers listeners, configures the
 * project, then records this plugin's application with the event writer's current clock time.
 * CoreSetupHelper performs only the first step.
 */
package com.torronix.scan.plugin.internal.codesource;

import com.torronix.scan.plugin.BuildScanPlugin;
import com.torronix.scan.plugin.internal.PluginVersionRecorder;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

import org.gradle.api.Project;

final class SetupHelper {

    static void configure(EventWriter eventWriter, ScanContext scanContext, ListenerRegistry listenerRegistry, PluginVersionRecorder pluginVersions, Project project, BuildScanPlugin pluginInstance) {
        Configurer.registerListeners(eventWriter, scanContext, listenerRegistry, pluginVersions);
        Configurer.configureProject(eventWriter, project, scanContext, pluginVersions);
        // The timestamp is read here, after the listener and project steps have run.
        Configurer.recordPluginApplication(eventWriter, project, scanContext, pluginVersions, pluginInstance, eventWriter.getClock().currentTimeMillis());
    }

    private SetupHelper() {
    }
}
