/*
 * Listens for the end of each load-projects build operation. For each one that has a result, it
 * emits that build's project structure at the operation's end time and registers the build path
 * and root project directory with the Artifact Cache project registry. An operation that finishes
 * with a null result produces neither.
 */
package com.torronix.scan.plugin.internal.capture.project;

import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.projectstructure.ProjectStructureMapper;
import com.torronix.scan.plugin.internal.projectstructure.ProjectStructureMapper.ProjectInfo;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import org.gradle.initialization.LoadProjectsBuildOperationType;

final class LoadProjectsEvents {

    static void register(EventSink eventSink,
                         BuildOperationRegistry buildOperationListenerManager,
                         FileRefRoots fileRefFactory,
                         ArtifactCacheProjectRegistry artifactCacheProjectRegistry) {

        // Only the finish is handled, because the root project is read from the operation result.
        buildOperationListenerManager.forType(LoadProjectsBuildOperationType.class).onFinish((ctx, start, result, error) -> {
            if (result != null) {
                Timestamp endTime = ctx.endTime();
                eventSink.emit(endTime, ProjectStructureMapper.toStructure(ProjectInfo.from(result.getRootProject()), fileRefFactory, result.getBuildPath()));
                // Record the build's root project directory in the registry
                artifactCacheProjectRegistry.register(result.getBuildPath(), result.getRootProject().getProjectDir());
            }
        });
    }

    /**
     * Not instantiable; the class only offers the static register method.
     */
    private LoadProjectsEvents() {
    }

}
