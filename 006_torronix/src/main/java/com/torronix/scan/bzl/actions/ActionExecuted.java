/*
 * Holds one executed action as an immutable value. Jackson builds it through the annotated
 * constructor, which copies each of the thirteen arguments into a public final field without
 * checking them. equals and hashCode both cover all thirteen fields in the same order, so two
 * instances built from the same data compare equal and hash alike. toString prints the same
 * fields.
 */
package com.torronix.scan.bzl.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.SchemaVersion;
import com.torronix.scan.bzl.file.BzlFile;

import java.util.List;
import java.util.Objects;

@SchemaVersion(version = "1.0")
@ApiVersion("1.0")
public class ActionExecuted implements Reportable {

    public final long id;
    public final String primaryOutputPath;
    @Describe
    public final String label;
    @Describe
    public final Long configurationId;
    public final boolean success;
    public final String type;
    public final int exitCode;
    @Describe
    public final BzlFile stdout;
    @Describe
    public final BzlFile stderr;
    @Describe
    public final BzlFile primaryOutput;
    public final List<String> commandLine;
    public final List<BzlFile> metadataLogs;
    @Describe
    public final Long failureId;

    /**
     * The parameters are not in field order: configurationId comes before label. Any direct call
     * that passes arguments by position must follow the constructor's order, not the field order.
     */
    @JsonCreator
    public ActionExecuted(
            @Inspected long id,
            String primaryOutputPath,
            @Describe @Inspected Long configurationId,
            @Describe String label,
            boolean success,
            String type,
            int exitCode,
            @Describe BzlFile stdout,
            @Describe BzlFile stderr,
            @Describe BzlFile primaryOutput,
            List<String> commandLine,
            List<BzlFile> metadataLogs,
            @Describe Long failureId) {
        this.id = id;
        this.primaryOutputPath = primaryOutputPath;
        this.configurationId = configurationId;
        this.label = label;
        this.success = success;
        this.type = type;
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
        this.primaryOutput = primaryOutput;
        this.commandLine = commandLine;
        this.metadataLogs = metadataLogs;
        this.failureId = failureId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals an
        // ActionExecuted, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        ActionExecuted that = (ActionExecuted) o;

        if (id != that.id) return false;
        if (success != that.success) return false;
        if (exitCode != that.exitCode) return false;
        // primaryOutputPath, type, commandLine and metadataLogs are dereferenced directly here and
        // in hashCode, so both methods need them non-null. label, configurationId, the three files
        // and failureId are compared null-safely.
        if (!primaryOutputPath.equals(that.primaryOutputPath)) return false;
        if (!Objects.equals(label, that.label)) return false;
        if (!Objects.equals(configurationId, that.configurationId)) return false;
        if (!type.equals(that.type)) return false;
        if (!Objects.equals(stdout, that.stdout)) return false;
        if (!Objects.equals(stderr, that.stderr)) return false;
        if (!Objects.equals(primaryOutput, that.primaryOutput)) return false;
        if (!commandLine.equals(that.commandLine)) return false;
        if (!metadataLogs.equals(that.metadataLogs)) return false;
        return Objects.equals(failureId, that.failureId);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does: for id 4294967297 the high
        // word 1 xor the low word 1 gives 0, while id 5 gives 5.
        int result = (int) (id ^ (id >>> 32));
        // Each further field is mixed in as 31 * result plus its hash, with 0 for a null nullable
        // field; with id 5 and a primaryOutputPath hashing to 2, this step gives 157.
        result = 31 * result + primaryOutputPath.hashCode();
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (configurationId != null ? configurationId.hashCode() : 0);
        // The boolean counts as 1 or 0, so two actions that differ only in success still get
        // different hashes.
        result = 31 * result + (success ? 1 : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + exitCode;
        result = 31 * result + (stdout != null ? stdout.hashCode() : 0);
        result = 31 * result + (stderr != null ? stderr.hashCode() : 0);
        result = 31 * result + (primaryOutput != null ? primaryOutput.hashCode() : 0);
        result = 31 * result + commandLine.hashCode();
        result = 31 * result + metadataLogs.hashCode();
        result = 31 * result + (failureId != null ? failureId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The BzlActionExecuted_1_0 prefix carries the same 1.0 as the version annotations on the
        // class, so a version change must update this text too.
        return "BzlActionExecuted_1_0{"
                + "id=" + id
                + ", primaryOutputPath='" + primaryOutputPath + '\''
                + ", label='" + label + '\''
                + ", configurationId=" + configurationId
                + ", success=" + success
                + ", type='" + type + '\''
                + ", exitCode=" + exitCode
                + ", stdout=" + stdout
                + ", stderr=" + stderr
                + ", primaryOutput=" + primaryOutput
                + ", commandLine=" + commandLine
                + ", metadataLogs=" + metadataLogs
                + ", failureId=" + failureId
                + '}';
    }
}
