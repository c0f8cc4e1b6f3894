/*
 * Event that pairs a goal execution id with an optional byte hash; it is built through the
 * @JsonCreator constructor and extended by TaskExecutionInfo.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0", until = "1.0.8")
public class GoalInfo implements Reportable {
    public final long goalExecutionId;
    @Describe("when an overall hash could not be calculated")
    public final byte[] hash;

    @JsonCreator
    public GoalInfo(@Inspected long goalExecutionId, @Describe byte[] hash) {
        this.goalExecutionId = goalExecutionId;
        // The array is stored as given, with no null check and no copy, so it may be null.
        this.hash = hash;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the bytes one by one, for example "[1, 2]", and prints "null" for
        // a null hash.
        return "MvnGoalInputsFingerprintingFinished_1_0{" +
            "goalExecutionId=" + goalExecutionId +
            ", hash=" + Arrays.toString(hash) +
            '}';
    }
}
