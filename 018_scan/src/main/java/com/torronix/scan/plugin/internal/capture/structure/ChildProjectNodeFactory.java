/*
 * Node factory over live Gradle Project objects, used on the pre-4.3 structure path. Children come
 * from the values of the project's child-project map. Each node records the project path, its
 * child indexes, file references for the project directory and build file, and whether the build
 * file exists.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.project.Project_2_1;
import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.gradle.api.Project;

final class ChildProjectNodeFactory extends ProjectNodeFactory<Project, Project_2_1> {

    ChildProjectNodeFactory(FileRefFactory fileRefFactory) {
        super(fileRefFactory);
    }

    @Override
    Collection<Project> childrenOf(Project project) {
        return project.getChildProjects().values();
    }

    @Override
    Project_2_1 createNode(Project project, List<Integer> childNodeIndexes) {
        File projectDir = project.getProjectDir();
        File buildFile = project.getBuildFile();

        FileRef_1_0 projectDirRef = fileRefFactory.create(projectDir);
        // The build file may be null, in which case no file reference is created and null is
        // stored in the node.
        FileRef_1_0 buildFileRef = buildFile == null ? null : fileRefFactory.create(buildFile);

        return new Project_2_1(project.getPath(), childNodeIndexes, projectDirRef, buildFileRef, BuildScanUtils.isExistingFile(buildFile));
    }
}
