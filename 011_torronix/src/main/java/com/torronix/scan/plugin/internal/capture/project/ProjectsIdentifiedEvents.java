package com.torronix.scan.plugin.internal.capture.project;

import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationListenerManager;

import org.gradle.initialization.ProjectsIdentifiedProgressDetails;

/**
 * Handler for PROJECTS_IDENTIFIED and later. It reacts to a progress notification, so unlike the
 * load-projects handler it has no failure case.
 */
final class ProjectsIdentifiedEvents {

    static void register(EventSink eventSink,
                         BuildOperationListenerManager buildOperationListenerManager,
                         FileRefFactory fileRefFactory,
                         ArtifactCacheProjectRegistry artifactCacheProjectRegistry) {

        buildOperationListenerManager.progress().onProgress(ProjectsIdentifiedProgressDetails.class, (ctx, source, timestamp, details) -> {
                // The progress timestamp is used as event time. The registry writer ignores the
                // root build path ":", so only included builds are recorded.
                eventSink.emit(timestamp, ProjectStructureEvents.create(ProjectStructureEvents.ProjectNode.from(details.getRootProject()), fileRefFactory, details.getBuildPath()));
                // Record the build's root project directory in the registry
                artifactCacheProjectRegistry.register(details.getBuildPath(), details.getRootProject().getProjectDir());
            }
        );
    }

    private ProjectsIdentifiedEvents() {
    }

}
