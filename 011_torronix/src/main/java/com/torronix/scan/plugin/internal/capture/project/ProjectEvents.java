package com.torronix.scan.plugin.internal.capture.project;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * Registers listeners that emit the project structure of each build and record its root project
 * directory in the Artifact Cache project registry. Handler registration is chosen per Gradle API:
 * one for {@code ProjectsIdentifiedProgressDetails}, one for
 * {@code LoadProjectsBuildOperationType.Result}.
 */
public final class ProjectEvents {

    /**
     * Exactly one of the two handlers is registered. Each build's structure is emitted, and its
     * root directory registered, only once.
     */
    public static void register(EventSink eventSink,
                                BuildOperationRegistry buildOperationListenerManager,
                                FileRefRoots fileRefFactory,
                                BuildAgentVersion buildAgentVersion,
                                ArtifactCacheProjectRegistry artifactCacheProjectRegistry) {

        // From PROJECTS_IDENTIFIED on, a progress notification is used. Older versions use the
        // result of the load-projects operation.
        if (buildAgentVersion.isAtLeast(GradleVersions.PROJECTS_IDENTIFIED)) {
            ProjectsIdentifiedEvents.register(eventSink, buildOperationListenerManager, fileRefFactory, artifactCacheProjectRegistry);
        } else {
            LoadProjectsEvents.register(eventSink, buildOperationListenerManager, fileRefFactory, artifactCacheProjectRegistry);
        }
    }

}
