/*
 * Starts dependency-resolution tracking for every project in the build. One synchronized
 * configuration-id mapper and one ResolutionDataTracker are shared by all projects, and each
 * project's configurations get a ConfigurationListener.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.DigestIdMapper;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.id.SynchronizedIdMapper;

import org.gradle.api.Project;

public final class DependencyResolutionTracker {

    public static void track(EventWriter eventWriter, Project rootProject, ResolutionDataCollector resolutionDataCollector) {
        // Must be called with the root project, or getAllprojects would cover only a subtree. The
        // check runs only with assertions enabled.
        assert rootProject.getRootProject() == rootProject;

        // Synchronized because resolutions in different projects may assign and remove ids at the
        // same time.
        IdMapper<ConfigurationKey, Long> configurationIds = SynchronizedIdMapper.synchronize(DigestIdMapper.create(ConfigurationKeySerializer.INSTANCE));
        ResolutionDataTracker dataTransformer = new ResolutionDataTracker(resolutionDataCollector);
        for (Project project : rootProject.getAllprojects()) {
            // all applies the listener to configurations already present and to any added later.
            project.getConfigurations().all(new ConfigurationListener(eventWriter, configurationIds, project, dataTransformer));
        }
    }

    private DependencyResolutionTracker() {
    }

}
