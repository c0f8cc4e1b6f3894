/*
 * Applied to every configuration of a project. It attaches a before-resolve and an after-resolve
 * listener that share this object's sink, id mapper, project and resolution tracker through their
 * parent reference.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;

final class ConfigurationListener implements Action<Configuration> {

    /**
     * All four fields are read directly by the listeners and emitters through parent.
     */
    final EventWriter sink;
    final IdMapper<ConfigurationKey, Long> interner;
    final Project project;
    final ResolutionDataTracker resolutionData;

    ConfigurationListener(EventWriter sink, IdMapper<ConfigurationKey, Long> interner, Project project, ResolutionDataTracker resolutionData) {
        this.sink = sink;
        this.interner = interner;
        this.project = project;
        this.resolutionData = resolutionData;
    }

    @Override
    public final void execute(Configuration configuration) {
        // Each configuration gets its own pair of listeners; both build equal keys from this
        // project and configuration.
        configuration.getIncoming().beforeResolve(new BeforeResolveListener(this, configuration));
        configuration.getIncoming().afterResolve(new AfterResolveListener(this, configuration));
    }

}
