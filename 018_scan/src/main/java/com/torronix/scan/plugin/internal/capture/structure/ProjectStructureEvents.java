/*
 * Structure capture used before Gradle 4.3. publish submits an event that keeps the live root
 * project, and the structure is only computed when that event executes and calls buildStructure.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.eventmodel.ProjectStructure_1_1;
import com.torronix.scan.eventmodel.project.Project_2_1;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

import java.util.List;

import org.gradle.api.Project;

final class ProjectStructureEvents {

    /**
     * The structure event is stamped with the build start time rather than the moment it is
     * computed.
     */
    static void publish(EventWriter sink, EventTime buildStartedTime, Project rootProject, FileRefFactory fileRefFactory) {
        sink.submit(new ProjectStructurePublishedEvent(buildStartedTime, rootProject, fileRefFactory));
    }

    static ProjectStructure_1_1 buildStructure(Project rootProject, FileRefFactory fileRefFactory) {
        List<? extends Project_2_1> projects = ProjectTreeBuilder.build(rootProject, new ChildProjectNodeFactory(fileRefFactory));
        // The list is ProjectTreeBuilder's pre-order flattening, so the root project's node is at
        // index 0.
        return new ProjectStructure_1_1(rootProject.getName(), projects);
    }
}
