package com.torronix.scan.plugin.internal.projectstructure;

import com.torronix.scan.eventmodel.gradle.ProjectStructure_1_2;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.projectstructure.ProjectStructureMapper.ProjectInfo;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.OperationProgressListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationRegistry;

import java.io.Serializable;

import org.gradle.initialization.ProjectsIdentifiedProgressDetails;

/**
 * Emits project structure from the projects-identified progress notification. Each notification
 * carries its own root project and build path, so one event is produced per notification.
 */
final class ProjectsIdentifiedEvents {

    static void register(EventSink eventSink, OperationRegistry operations, FileRefFactory fileRefFactory) {
        operations.progress()
            .on(ProjectsIdentifiedProgressDetails.class, (OperationProgressListener<Object, ProjectsIdentifiedProgressDetails> & Serializable) (operation, operationDetails, context, progress) -> {
                ProjectInfo info = ProjectInfo.from(progress.getRootProject());
                ProjectStructure_1_2 structure = ProjectStructureMapper.toStructure(info, fileRefFactory, progress.getBuildPath());
                // Stamped with the progress notification's time, since there is no operation start
                // or finish here.
                eventSink.emit(operation.time(), structure);
            });
    }

    private ProjectsIdentifiedEvents() {
    }

}
