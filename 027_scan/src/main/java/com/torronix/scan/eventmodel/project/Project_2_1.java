/*
 * Immutable event record for a project, extending Project_2_0's path and child list with the
 * project directory, an optional build file reference and a flag saying whether the build file
 * exists. equals and hashCode first defer to the superclass and then fold in the three added
 * fields, so two instances match only when both the inherited and the added state agree.
 */
package com.torronix.scan.eventmodel.project;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@PluginVersion(version = "1.9")
public class Project_2_1 extends Project_2_0 {

    public final FileRef_1_0 projectDir;
    @Nullable(description = "when the build file doesn't physically exist for Gradle 2.3 and earlier, always non-null for later versions")
    public final FileRef_1_0 buildFile;
    public final boolean buildFileExists;

    @JsonCreator
    public Project_2_1(String projectPath, List<Integer> children, FileRef_1_0 projectDir, @Nullable FileRef_1_0 buildFile, boolean buildFileExists) {
        super(projectPath, children);
        // projectDir goes through Preconditions.checkNotNull, while buildFile is stored exactly as
        // given and may be null.
        this.projectDir = Preconditions.checkNotNull(projectDir);
        this.buildFile = buildFile;
        this.buildFileExists = buildFileExists;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        // The cast relies on super.equals having already returned false for objects of another
        // class.
        Project_2_1 that = (Project_2_1) o;

        return buildFileExists == that.buildFileExists &&
            projectDir.equals(that.projectDir) &&
            (buildFile != null ? buildFile.equals(that.buildFile) : that.buildFile == null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + projectDir.hashCode();
        // A null build file contributes 0, which keeps the hash consistent with the null-safe
        // equals above.
        result = 31 * result + (buildFile != null ? buildFile.hashCode() : 0);
        result = 31 * result + (buildFileExists ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Project_2_1{" +
            "projectDir=" + projectDir +
            ", buildFile=" + buildFile +
            ", buildFileExists=" + buildFileExists +
            ", projectPath='" + projectPath + '\'' +
            ", children=" + children +
            '}';
    }
}
