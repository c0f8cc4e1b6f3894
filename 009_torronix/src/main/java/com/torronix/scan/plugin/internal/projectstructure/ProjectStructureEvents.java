/*
 * Picks one source for the project structure event by Gradle version. From
 * GradleVersions.PROJECTS_IDENTIFIED on, it listens to projects-identified progress details; below
 * that, it listens to the load-projects operation finishing. Only one of the two is registered.
 */
package com.torronix.scan.plugin.internal.projectstructure;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

public final class ProjectStructureEvents {

    public static void register(EventSink eventSink, BuildOperationRegistry operations, FileRefRoots fileRefFactory, BuildAgentVersion gradleVersion) {
        if (gradleVersion.isAtLeast(GradleVersions.PROJECTS_IDENTIFIED)) {
            ProjectsIdentifiedEvents.register(eventSink, operations, fileRefFactory);
        } else {
            LoadProjectsEvents.register(eventSink, operations, fileRefFactory);
        }
    }
}
