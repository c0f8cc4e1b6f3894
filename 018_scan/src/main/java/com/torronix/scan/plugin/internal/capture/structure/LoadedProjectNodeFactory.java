/*
 * Node factory over the project tree found in the load-projects operation result. It wraps the
 * directory and build-file strings in File objects. Each node records the path, child indexes,
 * file references, whether the build file exists, and the build path shared by every project of
 * this build.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.project.Project_2_2;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.gradle.initialization.LoadProjectsBuildOperationType;

final class LoadedProjectNodeFactory extends ProjectNodeFactory<LoadProjectsBuildOperationType.Result.Project, Project_2_2> {

    /**
     * The same build path is stamped onto every node this factory creates.
     */
    private String buildPath;

    LoadedProjectNodeFactory(FileRefFactory fileRefFactory, String buildPath) {
        super(fileRefFactory);
        this.buildPath = buildPath;
    }

    @Override
    Collection<LoadProjectsBuildOperationType.Result.Project> childrenOf(LoadProjectsBuildOperationType.Result.Project project) {
        return project.getChildren();
    }

    @Override
    Project_2_2 createNode(LoadProjectsBuildOperationType.Result.Project project, List<Integer> childNodeIndexes) {
        File projectDir = new File(project.getProjectDir());
        // Unlike the live-project factory, this one does no null check on the build file before
        // wrapping it.
        File buildFile = new File(project.getBuildFile());

        FileRef_1_0 projectDirRef = fileRefFactory.create(projectDir);
        FileRef_1_0 buildFileRef = fileRefFactory.create(buildFile);

        // The existence check runs when the node is created, so a missing build file is recorded
        // as false rather than being left out.
        return new Project_2_2(project.getPath(), childNodeIndexes, projectDirRef, buildFileRef, buildFile.exists(), buildPath);
    }
}
