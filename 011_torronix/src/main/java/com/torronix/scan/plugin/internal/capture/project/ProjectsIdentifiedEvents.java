/*
 * Handles each ProjectsIdentified progress notification. It emits the build's project structure at
 * the notification timestamp, then registers the build path and root project directory with the
 * Artifact Cache project registry. It reacts to progress details rather than an operation finish,
 * so there is no result to check for null.
 */
package com.torronix.scan.plugin.internal.capture.project;

import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.projectstructure.ProjectStructureMapper;
import com.torronix.scan.plugin.internal.projectstructure.ProjectStructureMapper.ProjectInfo;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import org.gradle.initialization.ProjectsIdentifiedProgressDetails;

final class ProjectsIdentifiedEvents {

    static void register(EventSink eventSink,
                         BuildOperationRegistry buildOperationListenerManager,
                         FileRefRoots fileRefFactory,
                         ArtifactCacheProjectRegistry artifactCacheProjectRegistry) {

        // The listener is bound to a progress details type, not an operation type, and each
        // notification triggers both actions in this order.
        buildOperationListenerManager.progress().onDetails(ProjectsIdentifiedProgressDetails.class, (ctx, source, timestamp, details) -> {
                eventSink.emit(timestamp, ProjectStructureMapper.toStructure(ProjectInfo.from(details.getRootProject()), fileRefFactory, details.getBuildPath()));
                // Record the build's root project directory in the registry
                artifactCacheProjectRegistry.register(details.getBuildPath(), details.getRootProject().getProjectDir());
            }
        );
    }

    private ProjectsIdentifiedEvents() {
    }

}
