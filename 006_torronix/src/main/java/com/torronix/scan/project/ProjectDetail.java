/*
 * Project node that adds a required project directory, an optional build file reference and a flag
 * saying whether the build file exists. Its equals and hashCode first defer to the ProjectNode
 * versions and then compare these fields, treating a null buildFile as equal only to another null.
 */
package com.torronix.scan.project;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.gradle.GradlePluginEventData;
import com.torronix.scan.filelocation.FileRef;

import java.util.List;

@GradlePluginEventData(since = "1.9")
public class ProjectDetail extends ProjectNode {
    public final FileRef projectDir;
    /**
     * The only reference field here that may be null, as the constructor stores it without a
     * check.
     */
    @Describe("when the build file doesn't physically exist for Gradle 2.3 and earlier, always non-null for later versions")
    public final FileRef buildFile;
    public final boolean buildFileExists;

    @JsonCreator
    public ProjectDetail(String projectPath, List<Integer> children, FileRef projectDir, @Describe FileRef buildFile, boolean buildFileExists) {
        super(projectPath, children);
        // projectDir is null-checked, so equals and hashCode can call its methods directly.
        this.projectDir = Preconditions2.checkNotNull(projectDir);
        this.buildFile = buildFile;
        this.buildFileExists = buildFileExists;
    }

    @Override
    public boolean equals(Object o) {
        if(!super.equals(o))
            return false;
        // The cast runs only after super.equals has returned true.
        ProjectDetail that = (ProjectDetail) o;
        // The boolean is compared first, so the cheap test can end the comparison before the
        // FileRef equals calls.
        return buildFileExists == that.buildFileExists &&
            projectDir.equals(that.projectDir) &&
            (buildFile != null ? buildFile.equals(that.buildFile) : that.buildFile == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + projectDir.hashCode();
        // A null buildFile adds 0, matching the null-tolerant comparison in equals.
        result = 31 * result + (buildFile != null ? buildFile.hashCode() : 0);
        // Maps the flag to 1 or 0, so two details that differ only in buildFileExists get
        // different hashes.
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
