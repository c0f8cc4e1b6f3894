/*
 * Extends the base project with a required project directory reference, an optional build file
 * reference and a flag for whether the build file exists. equals and hashCode first defer to
 * Project_2_0, then fold in these three fields.
 */
package com.torronix.scan.eventmodel.project;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
public class Project_2_1 extends Project_2_0 {

    public final FileRef_1_0 projectDir;
    @Nullable
    public final FileRef_1_0 buildFile;
    /**
     * Stored independently of buildFile, so a record can hold a build file reference with the flag
     * false, or a null reference with the flag true. Equality compares both.
     */
    public final boolean buildFileExists;

    public Project_2_1(
        @JsonProperty("projectPath") String projectPath,
        @JsonProperty("children") List<Integer> children,
        @JsonProperty("projectDir") FileRef_1_0 projectDir,
        @JsonProperty("buildFile") @Nullable FileRef_1_0 buildFile,
        @JsonProperty("buildFileExists") boolean buildFileExists) {
        super(projectPath, children);
        this.projectDir = Preconditions.checkNotNull(projectDir);
        this.buildFile = buildFile;
        this.buildFileExists = buildFileExists;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // The cast is exact because super.equals has already returned false for null or any other
        // runtime class.
        Project_2_1 that = (Project_2_1) o;
        return this.buildFileExists == that.buildFileExists
                && this.projectDir.equals(that.projectDir)
                && (this.buildFile != null ? this.buildFile.equals(that.buildFile) : that.buildFile == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.projectDir.hashCode();
        result = 31 * result + (this.buildFile != null ? this.buildFile.hashCode() : 0);
        result = 31 * result + (this.buildFileExists ? 1 : 0);
        return result;
    }
}
