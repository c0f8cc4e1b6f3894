package com.torronix.scan.plugin.internal.capture.project;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.artifactcache.ArtifactCacheProjectRegistry;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The projects of each build of the build tree, as Gradle identifies them, their directories and
 * build files referred to through the build's file ref roots; each build's root project directory
 * goes to the artifact cache's project registry.
 */
public final class ProjectCapturer {

    public static void attach(EventSink eventSink, BuildOperationRegistry operations, BuildAgentVersion gradleVersion, FileRefRoots fileRefs,
                              ArtifactCacheProjectRegistry artifactCacheProjectRegistry) {
        ProjectEvents.register(eventSink, operations, fileRefs, gradleVersion, artifactCacheProjectRegistry);
    }

    private ProjectCapturer() {
    }
}
