/*
 * Non-instantiable entry point that only registers the scan's event listeners, without the project
 * configuration and plugin-application recording that SetupHelper also performs.
 */
package com.torronix.scan.plugin.internal.codesource;

import com.torronix.scan.plugin.internal.PluginVersionRecorder;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

final class CoreSetupHelper {

    static void configureCore(EventWriter eventWriter, ScanContext scanContext, ListenerRegistry listenerRegistry, PluginVersionRecorder pluginVersions) {
        Configurer.registerListeners(eventWriter, scanContext, listenerRegistry, pluginVersions);
    }

    private CoreSetupHelper() {
    }

}
