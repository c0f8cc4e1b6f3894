/*
 * Picks how the project structure is captured. For Gradle 4.3 and later it waits for the
 * load-projects operation; for older versions it submits a structure event straight away that
 * reads the live project tree.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.Project;

public final class ProjectStructureReporter {

    private ProjectStructureReporter() {}

    public static void register(EventWriter sink, EventTime buildStartedTime, Project rootProject, FileRefFactory fileRefFactory, GradleVersion2 buildDescriptor, ListenerRegistry operationListenerRegistry) {
        // This check runs only when the JVM has assertions enabled; otherwise a non-root project
        // would pass through and be treated as the root.
        assert rootProject.getRootProject() == rootProject;

        // Only one of the two paths is set up, so a single structure record is produced per build.
        if (buildDescriptor.isAtLeast(GradleVersions.GRADLE_4_3)) {
            ProjectStructureRegistrar.register(sink, fileRefFactory, operationListenerRegistry);
        } else {
            ProjectStructureEvents.publish(sink, buildStartedTime, rootProject, fileRefFactory);
        }
    }
}
