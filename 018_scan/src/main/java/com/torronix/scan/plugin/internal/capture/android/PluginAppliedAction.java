/*
 * Per-project callback that forwards each applied plugin, with the project's path, to
 * AndroidPluginScanner.onPluginApplied.
 */
package com.torronix.scan.plugin.internal.capture.android;

import com.torronix.scan.plugin.internal.event.EventWriter;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;

final class PluginAppliedAction implements Action<Plugin> {

    private EventWriter publisher;
    private Project project;

    PluginAppliedAction(EventWriter publisher, Project project) {
        this.publisher = publisher;
        this.project = project;
    }

    @Override
    public void execute(Plugin plugin) {
        // Plugins applied after the writer is closed are skipped, so nothing is submitted to a
        // closed writer.
        if (!this.publisher.isClosed()) {
            AndroidPluginScanner.onPluginApplied(plugin, this.project.getPath(), this.publisher, AndroidPluginScanner.LOG);
        }
    }

}
