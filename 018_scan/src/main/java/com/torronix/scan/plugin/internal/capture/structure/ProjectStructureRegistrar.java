/*
 * Structure capture used from Gradle 4.3 onward. register subscribes a ProjectsLoadedObserver to
 * the load-projects build operation. When that operation completes, buildStructure flattens the
 * root project from the result into nodes tagged with the build path.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.project.Project_2_2;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

import java.util.List;

import org.gradle.initialization.LoadProjectsBuildOperationType;

final class ProjectStructureRegistrar {

    private ProjectStructureRegistrar() {}

    static void register(EventWriter sink, FileRefFactory fileRefFactory, ListenerRegistry operationListenerRegistry) {
        ProjectsLoadedObserver callback = new ProjectsLoadedObserver(sink, fileRefFactory);
        // Registering with the LoadProjects Details and Result classes is what makes the
        // observer's cast of the result valid.
        operationListenerRegistry.addListener(LoadProjectsBuildOperationType.Details.class, LoadProjectsBuildOperationType.Result.class, callback);
    }

    static ProjectStructure_1_2 buildStructure(LoadProjectsBuildOperationType.Result.Project rootProject, FileRefFactory fileRefFactory, String buildPath) {
        // As on the older path, the root project's node ends up at index 0 of the list.
        List<? extends Project_2_2> projects = ProjectTreeBuilder.build(rootProject, new LoadedProjectNodeFactory(fileRefFactory, buildPath));
        return new ProjectStructure_1_2(rootProject.getName(), projects);
    }
}
