/*
 * Emits the project structure when the load-projects build operation finishes, the path taken for
 * Gradle versions below projects-identified support. The finish listener turns the result's root
 * project into a ProjectInfo tree and maps it, with the result's build path, to a
 * ProjectStructure_1_2. The structure is emitted at the operation's end time.
 */
package com.torronix.scan.plugin.internal.projectstructure;

import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;
import com.torronix.scan.plugin.internal.projectstructure.ProjectStructureMapper.ProjectInfo;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

import java.io.Serializable;

import org.gradle.initialization.LoadProjectsBuildOperationType;

final class LoadProjectsEvents {

    static void register(EventSink eventSink, BuildOperationRegistry operations, FileRefRoots fileRefFactory) {
        operations.forType(LoadProjectsBuildOperationType.class)
            .onFinish((FinishListener<LoadProjectsBuildOperationType.Details, LoadProjectsBuildOperationType.Result> & Serializable) (operation, details, result, error) -> {
                // With a null result no structure event is emitted, and the error argument is not
                // read.
                if(result != null) {
                    ProjectInfo info = ProjectInfo.from(result.getRootProject());
                    ProjectStructure_1_2 structure = ProjectStructureMapper.toStructure(info, fileRefFactory, result.getBuildPath());
                    eventSink.emit(operation.endTime(), structure);
                }
            });
    }

    private LoadProjectsEvents() {
    }
}
