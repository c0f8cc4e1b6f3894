/*
 * Watches every project's plugin container and reports Android plugins as they are applied. Each
 * project gets its own PluginAppliedAction, which calls onPluginApplied with that project's path.
 * Only plugin class names found in the registry produce an event.
 */
package com.torronix.scan.plugin.internal.capture.android;

import com.torronix.scan.eventmodel.android.AndroidPluginType_1;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

final class AndroidPluginScanner {

    static final Logger LOG = Logging.getLogger(AndroidPluginScanner.class);

    static void applyToAllProjects(EventWriter publisher, Project rootProject) {
        // Checked only when assertions are enabled. Callers must pass the root project so that
        // getAllprojects covers the whole build.
        assert rootProject.getRootProject() == rootProject;

        for (Project eachProject : rootProject.getAllprojects()) {
            // PluginContainer.all runs the action for plugins already applied and for any applied
            // later.
            eachProject.getPlugins().all(new PluginAppliedAction(publisher, eachProject));
        }
    }

    static void onPluginApplied(Plugin<?> plugin, String pluginPath, EventWriter publisher, Logger logger) {
        Class<?> pluginClass = plugin.getClass();
        String className = pluginClass.getName();

        AndroidPluginType_1 pluginType = AndroidPluginRegistry.pluginTypesByClassName.get(className);
        if (pluginType != null) {
            ClassLoader classLoader = pluginClass.getClassLoader();
            // The time is taken when the plugin is seen, not when the queued emitter runs.
            EventTime session = publisher.getClock().now();
            AndroidPluginRegistry.dispatchPluginApplied(publisher, logger, session, classLoader, pluginType, pluginPath);
        }
    }

    private AndroidPluginScanner() {}
}
