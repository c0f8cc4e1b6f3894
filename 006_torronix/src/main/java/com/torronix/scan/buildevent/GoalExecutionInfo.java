/*
 * Event that carries only the id of a goal execution; it is built through the @JsonCreator
 * constructor, and toString prints that id under its label.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0")
public class GoalExecutionInfo implements Reportable {
    public final long goalExecutionId;

    @JsonCreator
    public GoalExecutionInfo(@Inspected long goalExecutionId) {
        this.goalExecutionId = goalExecutionId;
    }

    @Override
    public String toString() {
        return "MvnGoalInputsFingerprintingStarted_1_0{" +
            "goalExecutionId=" + goalExecutionId +
            '}';
    }
}
