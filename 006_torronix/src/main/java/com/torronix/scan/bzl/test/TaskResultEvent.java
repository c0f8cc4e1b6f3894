/*
 * Immutable record of one task result: its id, an int outcome, a TestOutputStatus, lists of
 * BzlFile outputs and warning strings, a local-cache flag and a BzlTestTargetAttemptExecutionInfo.
 * Every field is public, final and set once by the constructor, which keeps the caller's lists
 * rather than copying them.
 */
package com.torronix.scan.bzl.test;

import com.torronix.scan.bzl.file.BzlFile;
import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskResultEvent implements Reportable {

    public final long id;
    /**
     * A plain int rather than an enum, so any value is accepted and toString prints it as a
     * number.
     */
    public final int outcome;
    public final TestOutputStatus detailsProcessingOutcomeType;
    public final List<BzlFile> outputs;
    public final List<String> warnings;
    public final boolean cachedLocally;
    public final BzlTestTargetAttemptExecutionInfo executionInfo;

    public TaskResultEvent(long id, int outcome, TestOutputStatus detailsProcessingOutcomeType, List<BzlFile> outputs, List<String> warnings, boolean cachedLocally, BzlTestTargetAttemptExecutionInfo executionInfo) {
        this.id = id;
        this.outcome = outcome;
        this.detailsProcessingOutcomeType = detailsProcessingOutcomeType;
        this.outputs = outputs;
        this.warnings = warnings;
        this.cachedLocally = cachedLocally;
        this.executionInfo = executionInfo;
    }

    @Override
    public String toString() {
        return "TaskResultEvent{" + "id=" + id + ", outcome=" + outcome + ", detailsProcessingOutcomeType=" + detailsProcessingOutcomeType + ", outputs=" + outputs + ", warnings=" + warnings + ", cachedLocally=" + cachedLocally + ", executionInfo=" + executionInfo + "}";
    }
}
