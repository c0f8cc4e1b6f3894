/*
 * Emits the project structure from projects-identified progress notifications, the path used for
 * Gradle versions that provide them. Each notification's root project is converted into a
 * ProjectInfo tree and mapped, with the notification's build path, into a ProjectStructure_1_2.
 */
package com.torronix.scan.plugin.internal.projectstructure;

import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.projectstructure.ProjectStructureMapper.ProjectInfo;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.ProgressListener;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import java.io.Serializable;

import org.gradle.initialization.ProjectsIdentifiedProgressDetails;

final class ProjectsIdentifiedEvents {

    static void register(EventSink eventSink, BuildOperationRegistry operations, FileRefRoots fileRefFactory) {
        operations.progress()
            .onDetails(ProjectsIdentifiedProgressDetails.class, (ProgressListener<Object, ProjectsIdentifiedProgressDetails> & Serializable) (operation, operationDetails, time, progress) -> {
                ProjectInfo info = ProjectInfo.from(progress.getRootProject());
                ProjectStructure_1_2 structure = ProjectStructureMapper.toStructure(info, fileRefFactory, progress.getBuildPath());
                // Uses the time delivered with the progress notification, not an operation start
                // or end time.
                eventSink.emit(time, structure);
            });
    }

    private ProjectsIdentifiedEvents() {
    }

}
