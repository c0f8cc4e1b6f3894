package com.torronix.scan.plugin.internal.capture.project;

import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationListenerManager;

import org.gradle.initialization.LoadProjectsBuildOperationType;

/**
 * Handler for versions before PROJECTS_IDENTIFIED. It acts when the load-projects operation
 * finishes.
 */
final class LoadProjectsEvents {

    static void register(EventSink eventSink,
                         BuildOperationListenerManager buildOperationListenerManager,
                         FileRefFactory fileRefFactory,
                         ArtifactCacheProjectRegistry artifactCacheProjectRegistry) {

        buildOperationListenerManager.onOperation(LoadProjectsBuildOperationType.class).onFinish((ctx, start, result, error) -> {
            // A failed load has no result. Nothing is then emitted for that build, and its
            // directory is not registered.
            if (result != null) {
                Timestamp endTime = ctx.endTime();
                eventSink.emit(endTime, ProjectStructureEvents.create(ProjectStructureEvents.ProjectNode.from(result.getRootProject()), fileRefFactory, result.getBuildPath()));
                // Record the build's root project directory in the registry
                artifactCacheProjectRegistry.register(result.getBuildPath(), result.getRootProject().getProjectDir());
            }
        });
    }

    private LoadProjectsEvents() {
    }

}
