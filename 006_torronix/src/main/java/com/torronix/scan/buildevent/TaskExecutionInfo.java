/*
 * Extends the goal-plus-hash event with three long ids, implementation, propertyNames and
 * valueInputs, and an optional list of file input ids. The goal execution id and the hash are
 * handed to the parent constructor.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;

import java.util.Arrays;
import java.util.List;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.1")
public class TaskExecutionInfo extends GoalInfo {
    public final long implementation;
    public final long propertyNames;
    public final long valueInputs;
    @Describe("when the goal does not have any file input properties")
    public final List<Long> fileInputs;

    @JsonCreator
    public TaskExecutionInfo(@Inspected long goalExecutionId, @Describe byte[] hash, @Inspected long implementation, @Inspected long propertyNames, @Inspected long valueInputs, @Describe @Inspected List<Long> fileInputs) {
        // The parent stores goalExecutionId and hash as given, so the hash may be null here as
        // well.
        super(goalExecutionId, hash);

        this.implementation = implementation;
        this.propertyNames = propertyNames;
        this.valueInputs = valueInputs;
        // fileInputs gets no null check before the wrap.
        this.fileInputs = Preconditions2.unmodifiableList(fileInputs);
    }

    @Override
    public String toString() {
        // Prints the subclass fields first and the inherited goalExecutionId and hash last, with
        // the hash bytes shown by Arrays.toString.
        return "MvnGoalInputsFingerprintingFinished_1_1{" +
            "implementation=" + implementation +
            ", propertyNames=" + propertyNames +
            ", valueInputs=" + valueInputs +
            ", fileInputs=" + fileInputs +
            ", goalExecutionId=" + goalExecutionId +
            ", hash=" + Arrays.toString(hash) +
            '}';
    }
}
